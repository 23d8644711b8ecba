package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import family.tracker.my.R

/**
 * Puts the app's notifications on their channel (Android 8 and later need one).
 */
object NotificationChannelHelper {

    private const val CHANNEL_ID = "family_tracker"

    /**
     * Makes the channel if it does not exist yet and sets it on the builder.
     */
    fun applyChannel(notificationManager: NotificationManager, builder: Notification.Builder, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }
            builder.setChannelId(CHANNEL_ID)
        }
    }
}
