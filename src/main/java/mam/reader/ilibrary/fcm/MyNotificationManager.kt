/*
 * Registers the channel that the app's notifications are posted to, named by a string resource and
 * set to default importance.
 */
package mam.reader.ilibrary.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.zalvivio.core.app.MocoApp
import mam.reader.ismspohuwato.R

/**
 * The app's push notifications: the channel they are shown in.
 */
class MyNotificationManager {

    fun createNotificationChannel() {
        // Notification channels exist only from Android O (API 26), so below that the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val context = MocoApp.appContext
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.label_notification),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "ilibrary_notification"
    }
}
