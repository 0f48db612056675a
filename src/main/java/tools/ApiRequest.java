/*
 * Two stateless helpers used around a permission request: an availability check for an Activity,
 * and a conversion from IPermission objects to the names the system API takes.
 */
package tools;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * 权限申请用到的小工具
 */
public final class ApiRequest {

    private ApiRequest() {}

    /** Activity 不存在、正在关闭或已销毁 */
    public static boolean isActivityUnavailable(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** 权限列表转成系统权限名数组 */
    @NonNull
    public static String[] toNameArray(@NonNull List<IPermission> permissions) {
        // Order is kept, and an empty list gives an empty array.
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getName();
        }
        return names;
    }
}
