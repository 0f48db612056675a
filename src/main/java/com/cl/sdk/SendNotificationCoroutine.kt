package com.cl.sdk

import app.dialog.NotificationHelper

/**
 * 发送通知
 */
 fun ClSdk.sendNotificationCoroutine(title: String, content: String) {
    NotificationHelper.sendNotification(activity, title, content, "important_channel", title, 5, ongoing = false)
}
