/*
 * Sends a notification, first checking the notification permission when the "isOpenPhone" flag in
 * the "cl_once_sdk" preferences is true. With the flag off, it sends straight away. With the flag
 * on and Android 13 or later lacking POST_NOTIFICATIONS, it asks for permission and sends only if
 * all of it is granted. A denial drops the notification silently.
 */
package com.cl.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import util.SpHelper
import permission.PermissionRequester
import permissionlist.PermissionUtil

/**
 * 检查通知权限
 */
 fun ClSdk.notificationPermissionCoroutine(title: String, content: String) {
    // A missing "isOpenPhone" value falls to the else branch, so the notification is sent without
    // any check.
    val sp = SpHelper.getInstance("cl_once_sdk")
    if (sp.getBoolean("isOpenPhone")){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 仅针对 Android 13+ 检查通知权限
            if (ContextCompat.checkSelfPermission(
                    appContext,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 请求通知权限
                PermissionRequester.request(activity)
                    .permissions(PermissionUtil.getNotificationPermissions())
                    .onResult { _, allGranted ->
                        if (allGranted) {
                            // The callback runs after the user answers, so the notification is
                            // delayed until then.
                            sendActualNotification(title, content)
                        }
                    }
            } else {
                // 已有权限，直接发送通知
                sendActualNotification(title, content)
            }
        } else {
            // 低版本 Android 默认有权限，直接发送通知
            sendActualNotification(title, content)
        }
    }else{
        sendActualNotification(title, content)
    }
}
