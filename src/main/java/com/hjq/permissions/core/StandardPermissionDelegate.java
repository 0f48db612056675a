/*
 * Handles ordinary runtime permission requests. request() asks the host for the permission names
 * and records the permissions. The matching result releases its request code, then schedules the
 * end callback after a computed delay.
 */
package com.hjq.permissions.core;

import android.app.Activity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import fragment.PermissionHost;
import tools.AndroidVersion;
import tools.ApiRequest;
import tracker.PermissionRecorder;
import tracker.RequestCodes;

/**
 * 标准权限申请处理
 */
public final class StandardPermissionDelegate extends PermissionDelegate {

    public StandardPermissionDelegate(@NonNull PermissionHost<?, ?> host) {
        super(host);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 过滤非标准权限申请回调
        if (requestCode != getRequestCode()) {
            return;
        }

        // Only the matching code gets here; it is released before the end callback is scheduled.
        RequestCodes.release(requestCode);

        dispatchFinishDelayed();
    }

    @Override
    void request(@NonNull Activity activity, @NonNull List<IPermission> permissions, @IntRange(from = 1, to = 65535) int requestCode) {

        // 如果系统版本小于 Android 6.0 则不需要申请运行时权限
        if (!AndroidVersion.isAndroid6()) {
            // Below Android 6.0 no request is made. The end callback is still posted with the
            // delay token, so cancelDelayedTasks() can cancel it.
            postDelayed(this::dispatchFinish, 0L);
            return;
        }

        // 申请危险权限
        requestPermissions(ApiRequest.toNameArray(permissions), requestCode);

        PermissionRecorder.record(permissions);
    }
}
