/*
 * Shows one auto-cancelling notification about the music restriction on its own channel, and can
 * cancel it again through the application context.
 */
package com.vk.music.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.vk.audioipc.player.R

/** Shows the push that offers listening without limits to a restricted account. */
class MusicNotificationManager {

    fun showNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from Android O onward; creating an existing channel again
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.music_restriction_push_title), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Auto cancel removes the notification when the user taps it.
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(context.getString(R.string.music_restriction_push_title))
            .setContentText(context.getString(R.string.music_restriction_push_text))
            .setAutoCancel(true)
            .build()
        // The fixed id makes each new push replace the previous one and lets reset cancel it.
        manager.notify(NOTIFICATION_ID, notification)
    }

    /** Takes the last push away, so the next one comes fresh. */
    fun reset() {
        (com.vk.core.util.AppContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(NOTIFICATION_ID)
    }

    private companion object {
        /**
         * This channel id ties the notification to the channel created above.
         */
        const val CHANNEL = "music_restriction"
        const val NOTIFICATION_ID = 1002
    }
}
