/*
 * Requests special permissions by launching a request intent for a result instead of showing the
 * runtime permission dialog. ActivityStarter receives addPendingRequest as a callback. While that
 * counter is above zero, results that match the request code are swallowed; the next matching
 * result frees the code and schedules the delayed finish callback.
 */
package com.hjq.permissions.core;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import fragment.PermissionHost;
import starter.ActivityStarter;
import tools.PermissionUtils;
import tracker.RequestCodes;

/**
 * 特殊权限申请处理
 */
public final class SpecialPermissionDelegate extends PermissionDelegate {

    /** 待处理的请求数 */
    private int pendingRequests = 0;

    public SpecialPermissionDelegate(@NonNull PermissionHost<?, ?> host) {
        super(host);
    }

    /**
     * 增加请求数量
     */
    private void addPendingRequest() {
        // ActivityStarter calls this; each increment makes onActivityResult swallow one more
        // matching result.
        pendingRequests++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 过滤非特殊权限申请回调
        if (requestCode != getRequestCode()) {
            return;
        }

        // 如果请求数大于 0 说明请求的权限列表还未请求完毕
        if (pendingRequests > 0) {
            // Example: after two increments, the first two matching results only lower the
            // counter. The third one releases the request code and finishes the flow.
            pendingRequests--;
            return;
        }

        RequestCodes.release(requestCode);

        dispatchFinishDelayed();
    }

    @Override
    void request(@NonNull Activity activity, @NonNull List<IPermission> permissions, @IntRange(from = 1, to = 65535) int requestCode) {

        // 申请特殊权限
        ActivityStarter.startActivityForResult(activity, getHost(), PermissionUtils.getRequestIntent(activity, permissions, false), requestCode, this::addPendingRequest);
    }
}
