package fragment;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 宿主收到的系统回调，由权限申请代理按需覆写
 */
public interface PermissionResultCallback {

    /**
     * 运行时权限申请结果
     */
    default void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

    /**
     * 设置页返回结果
     */
    default void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {}
}
