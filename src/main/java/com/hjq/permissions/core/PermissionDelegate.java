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
public abstract class PermissionDelegate implements PermissionResultCallback {

    /** 延迟任务的标记 */
    @NonNull
    private final Object delayToken = new Object();

    /**
     * This host holds the request_code and request_permissions arguments, and it is removed when
     * the flow ends.
     */
    @NonNull
    private final PermissionHost<?, ?> host;

    /** 权限申请回调 */
    @Nullable
    private PermissionFlowCallback callback;

    /** 是否需要发起权限申请 */
    private boolean shouldRequest;

    /** 如果已经发起了授权请求，那么就不用再发起请求了 */
    private boolean requested;

    /** 是否结束了请求 */
    private boolean finished;

    PermissionDelegate(@NonNull PermissionHost<?, ?> host) {
        this.host = host;
    }

    /**
     * 取消所有延迟任务
     */
    void cancelDelayedTasks() {
        // Removes only tasks posted with token delayToken, which means the delayed end callback.
        MainThreadTasks.cancel(delayToken);
    }

    /**
     * 权限申请完毕
     */
    void finishRequest() {
        // The flow is marked finished before the host is removed, so a later interrupt() skips activity
        // cleanup.
        finished = true;
        host.removeSelf();
    }

    /**
     * 获取权限申请回调
     */
    @Nullable
    PermissionFlowCallback getCallback() {
        return callback;
    }

    int getRequestCode() {
        Bundle arguments = host.getArguments();
        if (arguments == null) {
            // 0 means there is no code; startRequest() treats any code of 0 or below as nothing to request.
            return 0;
        }
        return arguments.getInt("request_code");
    }

    /**
     * 获取授权请求的权限列表
     */
    @Nullable
    List<IPermission> getPermissions() {
        Bundle arguments = host.getArguments();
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
        return host.getActivity();
    }

    /**
     * 获取宿主对象
     */
    StartHost getHost() {
        return host;
    }

    /**
     * 触发权限申请结束的回调
     */
    protected void dispatchFinish() {
        // 如果当前的宿主页面不能用就停止执行代码
        if (isHostUnavailable()) {
            return;
        }

        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        PermissionFlowCallback listener = getCallback();

        // The listener is cleared before it is notified, so a later dispatchFinish() or interrupt() cannot call it
        // again.
        setCallback(null);

        if (listener != null) {
            listener.onFinished();
        }

        finishRequest();
    }

    /**
     * 判断当前宿主有没有被添加
     */
    boolean isHostUnavailable() {
        // A host that is not added, or is being removed, counts as unusable.
        return !host.isAdded() || host.isRemoving();
    }

    /**
     * 延迟触发结束回调
     */
    protected void dispatchFinishDelayed() {
        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        // The end callback waits for a delay computed from the activity and the permissions, and
        // cancelDelayedTasks() can cancel it.
        postDelayed(this::dispatchFinish, PermissionUtils.getResultDelayMillis(activity, getPermissions()));
    }

    /**
     * 取消延迟任务并通知申请被中断
     */
    public void interrupt() {
        // The pending end callback is cancelled first, so an interrupted flow never also reports
        // completion.
        cancelDelayedTasks();

        PermissionFlowCallback listener = getCallback();
        if (listener != null) {
            listener.onInterrupted();
            setCallback(null);
        }

        // Cleanup runs only when the flow did not finish through finishRequest().
        if (finished) {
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
    public void startRequest() {
        // 如果标记为不应该进行权限申请，那么就不进行任何权限申请的请求
        if (!shouldRequest) {
            // Without setShouldRequest(true), the host removes itself and no listener is called.
            host.removeSelf();
            return;
        }

        // 如果已经发起了授权请求，那么就不用再发起请求了
        if (requested) {
            return;
        }

        // This flag is set before the activity and argument checks, so a request that fails those
        // checks is not retried.
        requested = true;

        Activity activity = getActivity();

        // 如果当前的 Activity 已经销毁就停止执行代码
        if (ApiRequest.isActivityUnavailable(activity)) {
            return;
        }

        int requestCode = getRequestCode();
        if (requestCode <= 0) {
            return;
        }

        List<IPermission> permissions = getPermissions();
        if (permissions == null || permissions.isEmpty()) {
            return;
        }

        // The listener's onRequested() runs only after request() has issued the request.
        request(activity, permissions, requestCode);

        PermissionFlowCallback listener = getCallback();
        if (listener == null) {
            return;
        }

        listener.onRequested();
    }

    /**
     * 延迟执行
     */
    void postDelayed(@NonNull Runnable r, long delayMillis) {
        MainThreadTasks.postDelayed(r, delayToken, delayMillis);
    }

    /**
     * 设置权限申请回调
     */
    public void setCallback(@Nullable PermissionFlowCallback listener) {
        this.callback = listener;
    }

    /**
     * 设置是否需要申请权限
     */
    public void setShouldRequest(boolean shouldRequest) {
        this.shouldRequest = shouldRequest;
    }

    /**
     * 申请权限
     */
    abstract void request(@NonNull Activity activity, @NonNull List<IPermission> permissions, @IntRange(from = 1, to = 65535) int requestCode);

    void requestPermissions(@NonNull String[] permissions, @IntRange(from = 1, to = 65535) int requestCode) {
        try {
            // Exceptions from the host's request are printed and not rethrown.
            host.requestPermissions(permissions, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
