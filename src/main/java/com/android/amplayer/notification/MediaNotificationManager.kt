package com.android.amplayer.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.android.amplayer.service.SongPlayerService
import mam.reader.ismspohuwato.R

/**
 * The player's notification: the song's title and the actions rewind, play or pause, forward and
 * stop, each sent back to [service] as a start command ("app.rewind", "app.play.pause",
 * "app.forward", "app.stop"). While shown it keeps the service in the foreground.
 */
class MediaNotificationManager(private val service: SongPlayerService) {

    private val manager = NotificationManagerCompat.from(service)
    private var builder: NotificationCompat.Builder? = null

    /** Builds the notification and puts the service in the foreground with it. */
    fun createMediaNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, service.getString(R.string.amp_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        builder = NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOnlyAlertOnce(true)
        updateNotificationContent()
        updatePlayPauseAction()
        service.startForeground(NOTIFICATION_ID, builder!!.build())
    }

    fun updateNotificationContent() {
        builder?.setContentTitle(service.getCurrentSong()?.title)
    }

    /** The actions, with play or pause as the player stands. */
    fun updatePlayPauseAction() {
        val playing = service.playState == PlaybackStateCompat.STATE_PLAYING
        builder?.clearActions()
            ?.addAction(android.R.drawable.ic_media_rew, service.getString(R.string.amp_rewind), action("app.rewind"))
            ?.addAction(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                service.getString(if (playing) R.string.amp_pause else R.string.label_play),
                action("app.play.pause")
            )
            ?.addAction(android.R.drawable.ic_media_ff, service.getString(R.string.amp_forward), action("app.forward"))
            ?.addAction(android.R.drawable.ic_menu_close_clear_cancel, service.getString(R.string.amp_stop), action("app.stop"))
    }

    fun updateNotification() {
        builder?.let { manager.notify(NOTIFICATION_ID, it.build()) }
    }

    fun cancelNotification() = manager.cancel(NOTIFICATION_ID)

    /** Brings the notification in step with the song and the playback state. */
    fun generateNotification() {
        updateNotificationContent()
        updatePlayPauseAction()
        updateNotification()
    }

    private fun action(name: String): PendingIntent = PendingIntent.getService(
        service, name.hashCode(), Intent(service, SongPlayerService::class.java).setAction(name),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val NOTIFICATION_ID = 7301
        private const val CHANNEL_ID = "amp_player"
    }
}
