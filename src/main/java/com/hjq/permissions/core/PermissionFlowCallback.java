package com.hjq.permissions.core;

/**
 *    desc   : 权限申请回调
 */
public interface PermissionFlowCallback {

    /**
     * 权限申请流程结束
     */
    void onFinished();

    /**
     * 权限申请被中断
     */
    default void onInterrupted() {}

    /**
     * 已发起权限申请
     */
    default void onRequested() {}
}
