package com.android.amplayer.media

import com.android.amplayer.model.ASong

/**
 * What MediaAdapter reports of the player; states are PlaybackStateCompat's STATE_* values.
 */
interface OnMediaAdapterCallback {
    fun onSongChanged(song: ASong)

    /** The song is loaded; [playWhenReady] whether it plays now. */
    fun onPrepareStatus(playWhenReady: Boolean)

    /** [duration] and [currentPosition] in milliseconds, each second while playing and after a seek. */
    fun setDuration(duration: Long, currentPosition: Long)

    /** The position to keep for song [uid] (on pause, stop and the song's end). */
    fun saveDuration(uid: String, duration: Long, currentPosition: Long, state: Int)

    fun onPlaybackStateChanged(state: Int)
}
