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
public final class g_2 extends c_2 {

    /** 待处理的请求数 */
    private int g = 0;

    public g_2(@NonNull PermissionHost<?, ?> host) {
        super(host);
    }

    /**
     * 增加请求数量
     */
    private void s() {
        // ActivityStarter calls this; each increment makes onActivityResult swallow one more
        // matching result.
        g++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 过滤非特殊权限申请回调
        if (requestCode != f()) {
            return;
        }

        // 如果请求数大于 0 说明请求的权限列表还未请求完毕
        if (g > 0) {
            g--;
            return;
        }

        RequestCodes.release(requestCode);

        k();
    }

    @Override
    void q(@NonNull Activity activity, @NonNull List<IPermission> permissions, @IntRange(from = 1, to = 65535) int requestCode) {

        // 申请特殊权限
        ActivityStarter.startActivityForResult(activity, h(), PermissionUtils.getRequestIntent(activity, permissions, false), requestCode, this::s);
    }
}
