package com.android.amplayer

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.amplayer.baseview.AMPBaseBindingActivity
import com.android.amplayer.model.ASong
import com.android.amplayer.service.OnPlayerServiceCallback
import com.android.amplayer.service.SongPlayerService
import com.zalvivio.core.utils.secondsToTime

/**
 * The base of the screens that show the audio player: while started it is bound to
 * SongPlayerService as its listener, and shows the service's state in [songPlayerViewModel]
 * (playing, the song, visible) and in AudioPosterViewModel (prepared, progress, times, complete).
 */
abstract class AMPBaseSongPlayerActivity : AMPBaseBindingActivity(), OnPlayerServiceCallback {

    var songPlayerViewModel: SongPlayerViewModel? = SongPlayerViewModel.getPlayerViewModelInstance()
    private val audioPosterViewModel = AudioPosterViewModel.getAudioPosterViewModelInstance()

    /** The bound service, null while unbound. */
    var playerService: SongPlayerService? = null
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            playerService = (binder as? SongPlayerService.LocalBinder)?.getPlayerService()
            playerService?.addListener(this@AMPBaseSongPlayerActivity)
            onPlayerServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            playerService = null
        }
    }

    override fun onStart() {
        super.onStart()
        bindService(Intent(this, SongPlayerService::class.java), connection, BIND_AUTO_CREATE)
    }

    override fun onStop() {
        playerService?.removeListener()
        playerService = null
        unbindService(connection)
        super.onStop()
    }

    /** Called each time the service is bound (playerService is set). */
    open fun onPlayerServiceConnected() {}

    /** Stops the player (its notification goes, the service ends). */
    fun stop() {
        playerService?.stop()
    }

    override fun updateSongData(song: ASong) {
        songPlayerViewModel?.setSongData(song)
        audioPosterViewModel.setCompleteStatus(false)
    }

    override fun stopService() {
        songPlayerViewModel?.setPlayStatus(false)
        songPlayerViewModel?.setVisibility(false)
        audioPosterViewModel.setPlayingPlayer(false)
        audioPosterViewModel.setCompleteStatus(true)
    }

    override fun setPrepareStatus(playWhenReady: Boolean) {
        audioPosterViewModel.setPrepareStatus(playWhenReady)
    }

    override fun updateSongProgress(duration: Long, currentPosition: Long) {
        audioPosterViewModel.setDurationAudio((duration / 1000).toInt())
        audioPosterViewModel.setProgressPlayerData(if (duration > 0) (currentPosition * 100 / duration).toInt() else 0)
        audioPosterViewModel.setCurrentDuration((currentPosition / 1000).toInt().secondsToTime())
        audioPosterViewModel.setMediaDuration((duration / 1000).toInt().secondsToTime())
    }

    /** A screen that keeps listened positions overrides this. */
    override fun saveDuration(uid: String, duration: Long, currentPosition: Long, state: Int) {}

    override fun setBufferingData(isBuffering: Boolean) {}

    override fun setVisibilityData(isVisible: Boolean) {
        songPlayerViewModel?.setVisibility(isVisible)
    }

    override fun setPlayStatus(isPlaying: Boolean) {
        songPlayerViewModel?.setPlayStatus(isPlaying)
        audioPosterViewModel.setPlayingPlayer(isPlaying)
    }
}
