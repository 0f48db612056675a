/*
 * Posts a notification on "important_channel" at IMPORTANCE_MAX that is not ongoing, passing the
 * title both as the title and as the fifth argument.
 */
package com.cl.sdk

import android.app.NotificationManager
import app.dialog.NotificationHelper

/**
 * 发送通知
 */
 fun ClSdk.sendNotificationCoroutine(title: String, content: String) {
    NotificationHelper.sendNotification(activity, title, content, "important_channel", title, NotificationManager.IMPORTANCE_MAX, ongoing = false)
}
