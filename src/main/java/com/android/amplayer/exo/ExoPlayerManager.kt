package com.android.amplayer.exo

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * The player itself: one ExoPlayer playing one address at a time. Its events reach the listener
 * on the thread that built it (the main thread).
 */
class ExoPlayerManager(context: Context) {

    private val player = SimpleExoPlayer.Builder(context).build()

    val playWhenReady: Boolean get() = player.playWhenReady

    /** Player.STATE_IDLE, STATE_BUFFERING, STATE_READY or STATE_ENDED. */
    val playbackState: Int get() = player.playbackState

    /** In milliseconds; 0 while unknown. */
    val duration: Long get() = player.duration.coerceAtLeast(0)

    val currentPosition: Long get() = player.currentPosition

    fun setListener(listener: Player.Listener) = player.addListener(listener)

    /** Loads [source] and plays it from the start. */
    fun prepare(source: String) {
        player.setMediaItem(MediaItem.fromUri(source))
        player.prepare()
        player.playWhenReady = true
    }

    fun play() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    /** Moves to [position] ms, kept within the song. */
    fun seekTo(position: Long) {
        val end = if (duration > 0) duration else Long.MAX_VALUE
        player.seekTo(position.coerceIn(0, end))
    }

    fun stop() = player.stop()

    fun release() = player.release()
}
