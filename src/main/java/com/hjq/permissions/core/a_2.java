package com.hjq.permissions.core;

/**
 *    desc   : 权限申请回调
 */
public interface a_2 {

    /**
     * 权限申请流程结束
     */
    void a();

    /**
     * 权限申请被中断
     */
    default void b() {}

    /**
     * 已发起权限申请
     */
    default void c() {}
}
