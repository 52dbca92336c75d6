/*
 * Registers itself on the ExoPlayerManager once, at construction, and turns the player's state and
 * playWhenReady into one PlaybackStateCompat state in report(). setState() passes on only real
 * changes and restarts a one-second tick on the main looper, which keeps itself going only while
 * the state is PLAYING. The song list decides what follows a song's end.
 */
package com.android.amplayer.media

import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import com.android.amplayer.exo.ExoPlayerManager
import com.android.amplayer.model.ASong
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays a list of songs on the player, one after another, and reports to [callback]: the song
 * that starts, the playback state (PlaybackStateCompat's), the position each second while
 * playing, and the position to keep when a song pauses, stops or ends.
 */
class MediaAdapter(
    private val player: ExoPlayerManager,
    private val callback: OnMediaAdapterCallback
) : Player.Listener {

    /**
     * Set only by start(); null until a song has started.
     */
    var currentSong: ASong? = null
        private set
    private var songs: List<ASong> = emptyList()
    private val handler = Handler(Looper.getMainLooper())
    private val progress = object : Runnable {
        override fun run() {
            callback.setDuration(player.duration, player.currentPosition)
            if (state == PlaybackStateCompat.STATE_PLAYING) handler.postDelayed(this, 1000)
        }
    }
    private var state = PlaybackStateCompat.STATE_NONE

    init {
        player.setListener(this)
    }

    /** Plays [song]: the current one goes on where it paused, another one starts. */
    fun play(song: ASong) {
        // A song outside the list replaces it: with songs [a, b], play(c) makes the list [c], so
        // the end of c starts nothing.
        if (song !in songs) songs = listOf(song)
        val loaded = player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING
        // Only a loaded current song resumes; after its end or a stop it is prepared again from
        // the start.
        if (song == currentSong && loaded) {
            player.play()
        } else {
            start(song)
        }
    }

    /** Plays [list] from [song] on; each song's end starts the next. */
    fun play(list: List<ASong>, song: ASong) {
        songs = list
        start(song)
    }

    fun pause() {
        player.pause()
        save()
    }

    fun stop() {
        save()
        player.stop()
        handler.removeCallbacks(progress)
        player.release()
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
        callback.setDuration(player.duration, player.currentPosition)
    }

    private fun start(song: ASong) {
        currentSong = song
        player.prepare(song.source)
        callback.onSongChanged(song)
    }

    private fun save() {
        currentSong?.let { callback.saveDuration(it.songId, player.duration, player.currentPosition, state) }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) callback.onPrepareStatus(player.playWhenReady)
        if (playbackState == Player.STATE_ENDED) {
            save()
            // indexOf gives -1 for a song not in the list, so next is 0 and nothing follows; with
            // three songs, the end of the third gives 3, also outside the range.
            val next = songs.indexOf(currentSong) + 1
            if (next in 1 until songs.size) {
                start(songs[next])
                // The new song's own events report its state, so report() is skipped here.
                return
            }
        }
        report()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = report()

    override fun onPlayerError(error: ExoPlaybackException) {
        setState(PlaybackStateCompat.STATE_ERROR)
    }

    private fun report() = setState(
        when (player.playbackState) {
            Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            Player.STATE_READY ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
    )

    private fun setState(newState: Int) {
        // Repeats are dropped, so events that leave the state as it was don't restart the tick.
        if (newState == state) return
        state = newState
        callback.onPlaybackStateChanged(newState)
        // The pending tick is removed before one runs now, so only one loop runs; a change to
        // PLAYING reports at once and again every 1000 ms.
        handler.removeCallbacks(progress)
        progress.run()
    }
}
