package com.hjq.permissions.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import fragment.PermissionHost;
import fragment.PermissionResultCallback;
import starter.StartHost;
import tools.AndroidVersion;
import tools.ApiRequest;
import tools.MainThreadTasks;
import tools.PermissionUtils;
import tracker.ActivityCleanup;

/**
 * 权限处理的基类
 */
public abstract class c_2 implements PermissionResultCallback {

    /** 延迟任务的标记 */
    @NonNull
    private final Object a = new Object();

    /**
     * This host holds the request_code and request_permissions arguments, and it is removed when
     * the flow ends.
     */
    @NonNull
    private final PermissionHost<?, ?> e;

    /** 权限申请回调 */
    @Nullable
    private a_2 f;

    /** 是否需要发起权限申请 */
    private boolean b;

    /** 如果已经发起了授权请求，那么就不用再发起请求了 */
    private boolean c;

    /** 是否结束了请求 */
    private boolean d_3;

    c_2(@NonNull PermissionHost<?, ?> host) {
        this.e = host;
    }

    /**
     * 取消所有延迟任务
     */
    void c() {
        // Removes only tasks posted with token a, which means the delayed end callback.
        MainThreadTasks.cancel(a);
    }

    /**
     * 权限申请完毕
     */
    void d() {
        // The flow is marked finished before the host is removed, so a later l() skips activity
        // cleanup.
        d_3 = true;
        e.removeSelf();
    }

    /**
     * 获取权限申请回调
     */
    @Nullable
    a_2 e() {
        return f;
    }

    int f() {
        Bundle arguments = e.getArguments();
        if (arguments == null) {
            // 0 means there is no code; m() treats any code of 0 or below as nothing to request.
            return 0;
        }
        return arguments.getInt("request_code");
    }

    /**
     * 获取授权请求的权限列表
     */
    @Nullable
    List<IPermission> g() {
        Bundle arguments = e.getArguments();
        if (arguments == null) {
            return null;
        }
        // The typed getParcelableArrayList is used from Android 13; older versions use the untyped
        // call.
        if (AndroidVersion.isAndroid13()) {
            return arguments.getParcelableArrayList("request_permissions", IPermission.class);
        } else {
            return arguments.getParcelableArrayList("request_permissions");
        }
    }

    /**
     * 获取当前依赖的 Activity 对象
     */
    @Nullable
    Activity getActivity() {
        return e.getActivity();
    }

    /**
     * 获取宿主对象
     */
    StartHost h() {
        return e;
    }

    /**
     * 触发权限申请结束的回调
     */
    protected void i() {
        // 如果当前的宿主页面不能用就停止执行代码
        if (j()) {
            return;
        }

        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        a_2 listener = e();

        // The listener is cleared before it is notified, so a later i() or l() cannot call it
        // again.
        o(null);

        if (listener != null) {
            listener.a();
        }

        d();
    }

    /**
     * 判断当前宿主有没有被添加
     */
    boolean j() {
        // A host that is not added, or is being removed, counts as unusable.
        return !e.isAdded() || e.isRemoving();
    }

    /**
     * 延迟触发结束回调
     */
    protected void k() {
        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        // The end callback waits for a delay computed from the activity and the permissions, and
        // c() can cancel it.
        n(this::i, PermissionUtils.getResultDelayMillis(activity, g()));
    }

    /**
     * 取消延迟任务并通知申请被中断
     */
    public void l() {
        // The pending end callback is cancelled first, so an interrupted flow never also reports
        // completion.
        c();

        a_2 listener = e();
        if (listener != null) {
            listener.b();
            o(null);
        }

        // Cleanup runs only when the flow did not finish through d().
        if (d_3) {
            return;
        }

        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        ActivityCleanup.cleanUp(activity);
    }

    /**
     * 发起权限申请
     */
    public void m() {
        // 如果标记为不应该进行权限申请，那么就不进行任何权限申请的请求
        if (!b) {
            // Without p(true), the host removes itself and no listener is called.
            e.removeSelf();
            return;
        }

        // 如果已经发起了授权请求，那么就不用再发起请求了
        if (c) {
            return;
        }

        // This flag is set before the activity and argument checks, so a request that fails those
        // checks is not retried.
        c = true;

        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        int requestCode = f();
        if (requestCode <= 0) {
            return;
        }

        List<IPermission> permissions = g();
        if (permissions == null || permissions.isEmpty()) {
            return;
        }

        // The listener's c() runs only after q has issued the request.
        q(activity, permissions, requestCode);

        a_2 listener = e();
        if (listener == null) {
            return;
        }

        listener.c();
    }

    /**
     * 延迟执行
     */
    void n(@NonNull Runnable r, long delayMillis) {
        MainThreadTasks.postDelayed(r, a, delayMillis);
    }

    /**
     * 设置权限申请回调
     */
    public void o(@Nullable a_2 listener) {
        this.f = listener;
    }

    /**
     * 设置是否需要申请权限
     */
    public void p(boolean shouldRequest) {
        this.b = shouldRequest;
    }

    /**
     * 申请权限
     */
    abstract void q(@NonNull Activity activity, @NonNull List<IPermission> permissions, @IntRange(from = 1, to = 65535) int requestCode);

    void requestPermissions(@NonNull String[] permissions, @IntRange(from = 1, to = 65535) int requestCode) {
        try {
            // Exceptions from the host's request are printed and not rethrown.
            e.requestPermissions(permissions, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
