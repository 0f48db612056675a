package com.hjq.permissions.permission.base;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 一个待申请的权限（可放进 Bundle 的 request_permissions 列表）
 */
public interface IPermission extends Parcelable {

    /**
     * 系统权限名，例如 android.permission.READ_PHONE_STATE
     */
    @NonNull
    String getName();
}
