/*
 * Lists what a permission delegate needs from its host. The accessor and request methods share
 * their signatures with android.app.Fragment, so PermissionFragment gets them by inheritance, and
 * startActivityForResult comes from StartHost.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import starter.StartHost;

/**
 * 承载一次权限申请的无界面宿主
 *
 * @param <A> 所依附的 Activity 类型
 * @param <M> 用来添加宿主的管理器类型
 */
public interface PermissionHost<A extends Activity, M> extends StartHost {

    /**
     * 申请参数：request_code（int）、request_permissions（IPermission 列表）
     */
    @Nullable
    Bundle getArguments();

    @Nullable
    A getActivity();

    boolean isAdded();

    boolean isRemoving();

    /**
     * 向系统申请运行时权限
     */
    void requestPermissions(@NonNull String[] permissions, int requestCode);

    /**
     * 添加到页面上，添加后开始申请
     */
    void attach(@NonNull M manager);

    /**
     * 从页面上移除自己
     */
    void removeSelf();
}
