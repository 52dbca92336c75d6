/*
 * Runs SongPlayerService under Robolectric against a screen built on AMPBaseSongPlayerActivity.
 * The service is bound to the screen, plays two WAV files from the test backend, and is then
 * paused, seeked and stopped through its notification's actions. Throughout, the test checks the
 * screen's view model and the positions it reports. Time moves only when playUntil idles the main
 * looper, so every wait is a loop over clock steps.
 */
package com.android.amplayer

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.android.amplayer.model.ASong
import com.android.amplayer.notification.MediaNotificationManager
import com.android.amplayer.service.SongPlayerService
import mam.reader.ilibrary.BackendTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SongPlayerServiceTest : BackendTest() {

    /** A screen on the player's base; it notes the positions the service reports. */
    class PlayerScreen : AMPBaseSongPlayerActivity() {
        /**
         * Every reported position, in order, recorded after the base class has handled it.
         */
        val positions = mutableListOf<Long>()
        var stopped = false
        override fun statusBarColor() = 0
        override fun setLayout(): View = FrameLayout(this)
        override fun setupUI(savedInstanceState: Bundle?) {}
        override fun updateSongProgress(duration: Long, currentPosition: Long) {
            super.updateSongProgress(duration, currentPosition)
            positions += currentPosition
        }
        override fun stopService() {
            super.stopService()
            stopped = true
        }
    }

    /** Lets the player's clock run until [done] holds. */
    private fun playUntil(stepMillis: Long = 10, done: () -> Boolean) = idleUntil {
        // Each check advances the main looper's clock by stepMillis and runs whatever fell due.
        ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
        done()
    }

    @Test
    fun playsAListPausesSeeksAndStopsFromTheAppAndItsNotification() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(SongPlayerService::class.java).create()
        val service = controller.get()
        // Binding to the service's component now hands back this service's binder, so the screen
        // and the test share one instance, as asserted below.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SongPlayerService::class.java), service.onBind(Intent(app, SongPlayerService::class.java))
        )
        val screen = Robolectric.buildActivity(PlayerScreen::class.java).setup().get()
        // Lets the bind callback reach the screen.
        ShadowLooper.idleMainLooper()
        assertSame(service, screen.playerService)
        val player = screen.songPlayerViewModel!!
        val songs = listOf("kancil", "malin").map { ASong("au-$it", it, backend.url + "storage/audio/$it.wav") }
        // Where the notification's action sends its intent, the service gets it as a start command.
        fun tap(action: Int) {
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java))
                .getNotification(MediaNotificationManager.NOTIFICATION_ID)
            controller.withIntent(shadowOf(notification.actions[action].actionIntent).savedIntent).startCommand(0, 0)
        }

        service.play(songs, songs[0])
        service.subscribeToSongPlayerUpdates()
        // The start request the service made while playing is picked up and delivered by hand.
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 0)
        playUntil { player.isPlayData().value == true && service.playState == 3 }
        assertEquals(songs[0], player.songData().value)

        // The test expects action 1 to pause and later to resume, action 2 to move the position
        // from 3000 to 8000, and action 0 to move it back to 3000.
        tap(1)
        playUntil { player.isPlayData().value == false }
        service.seekTo(3000)
        // lastOrNull allows for the list being empty before the first report.
        playUntil { screen.positions.lastOrNull() == 3000L }
        tap(2)
        playUntil { screen.positions.last() == 8000L }
        tap(0)
        playUntil { screen.positions.last() == 3000L }

        tap(1)
        // Larger steps let the first song play out until the second one starts.
        playUntil(stepMillis = 500) { player.songData().value == songs[1] && player.isPlayData().value == true }
        tap(3)
        // After action 3, the screen has stopped the service, shows no playback, and the
        // notification is gone.
        assertEquals(true, screen.stopped)
        assertEquals(false, player.isPlayData().value)
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MediaNotificationManager.NOTIFICATION_ID))
    }
}
