/*
 * Process-wide state for the player service, held in one object: the active configuration, the
 * action distributor, the media session and a notification factory that can rebuild its last
 * notification. The configuration and its MediaAudioPlayer are created when the object is first
 * touched, while the media session waits until getMediaSession is first called. Fields written on
 * one thread and read on another are volatile. To change the notification's sub text, set
 * backgroundTimeLeft and then call refresh on the factory.
 */
package com.vk.audioipc.communication.y

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.os.Build
import androidx.core.app.NotificationCompat
import com.vk.audioipc.communication.MusicPlayerConfiguration
import com.vk.audioipc.communication.ReceivedActionDistributor
import com.vk.audioipc.player.R
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicTrack
import com.vk.music.player.MediaAudioPlayer

/**
 * What the player service shares with its helpers: the player configuration, the media session and the notification.
 */
object AudioServiceHelper {

    /** Posts the player notification under its id. */
    object PlayerNotificationManager {
        /**
         * Posting under the same id replaces the previous notification rather than adding another.
         */
        const val notificationId = 1001

        fun getSystemManager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    val notificationManager = PlayerNotificationManager

    @Volatile
    var configuration = MusicPlayerConfiguration(MediaAudioPlayer(AppContextHolder.context))

    /**
     * Shown as the notification's sub text; null shows none.
     */
    @Volatile
    var backgroundTimeLeft: String? = null

    @Volatile
    var actionDistributor: ReceivedActionDistributor? = null
        private set

    private val session by lazy { MediaSession(AppContextHolder.context, "music") }
    private val notificationFactory = NotificationFactory()

    fun setActionDistributor(distributor: ReceivedActionDistributor) {
        actionDistributor = distributor
    }

    fun getMediaSession() = session

    fun getNotificationFactory() = notificationFactory

    /** Builds the player notification and keeps the media session's metadata in step. */
    class NotificationFactory {

        private var last: (Context) -> Unit = {}

        fun createNotification(
            context: Context,
            session: MediaSession,
            track: MusicTrack,
            isLive: Boolean,
            isPlaying: Boolean,
            notify: (Notification) -> Unit
        ) {
            // The arguments are captured first, so refresh can repeat this call with a new
            // context. Calling refresh before the first call does nothing.
            last = { createNotification(it, session, track, isLive, isPlaying, notify) }
            // The duration is multiplied by 1000 because this metadata key is in milliseconds,
            // e.g. 215 becomes 215000.
            session.setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, track.title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, track.artist)
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, track.duration * 1000L)
                    .build()
            )
            session.isActive = isPlaying
            val manager = PlayerNotificationManager.getSystemManager(context)
            // Channels exist only from API 26, and creating an existing channel again does not add
            // a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL, context.getString(R.string.music_player_channel), NotificationManager.IMPORTANCE_LOW)
                )
            }
            // For live tracks the progress max is 0 with no indeterminate flag, which shows no
            // bar. Otherwise an indeterminate bar with max 100 appears. The notification is
            // ongoing while playing, so it cannot be swiped away then.
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(track.title)
                .setContentText(track.artist)
                .setSubText(backgroundTimeLeft)
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .setProgress(if (isLive) 0 else 100, 0, !isLive)
                .build()
            notify(notification)
        }

        /** Builds the last notification again, e.g. with a new background time left. */
        fun refresh(context: Context) = last(context)
    }

    private const val CHANNEL = "music_player"
}
