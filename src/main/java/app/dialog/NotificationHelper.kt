/*
 * Posts a system notification, first creating its channel on Android O and later, where channels
 * are required. Notifications with the same channel id and title share one id, so posting again
 * replaces the earlier one, and setOnlyAlertOnce keeps that update from alerting again.
 */
package app.dialog

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cl.sdk.R

/**
 * 系统通知：Android O 起先建渠道；同一渠道同一标题的通知用同一 id，再发即更新原通知
 */
object NotificationHelper {

    fun sendNotification(
        context: Context,
        title: String,
        content: String,
        channelId: String,
        channelName: String,
        importance: Int,
        ongoing: Boolean = false
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
        }
        // An ongoing notification is not auto-cancelled on tap. Any other notification is removed
        // when tapped.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .setOnlyAlertOnce(true)
            .build()
        manager.notify((channelId + title).hashCode(), notification)
    }
}
