/*
 * Abstracts startActivityForResult so ActivityStarter can open pages on any host.
 */
package starter;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * 能打开页面并接收返回结果的宿主
 */
public interface StartHost {

    void startActivityForResult(@NonNull Intent intent, int requestCode);
}
