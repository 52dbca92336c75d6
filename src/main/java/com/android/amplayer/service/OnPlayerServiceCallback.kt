package com.android.amplayer.service

import com.android.amplayer.model.ASong

/**
 * What SongPlayerService tells its one listener (a screen bound to it) as playback goes on.
 */
interface OnPlayerServiceCallback {
    /** Another song of the list has started. */
    fun updateSongData(song: ASong)

    /** The player was stopped and the service ended. */
    fun stopService()

    /** The song is loaded; [playWhenReady] whether it plays now. */
    fun setPrepareStatus(playWhenReady: Boolean)

    /** Where playback is: [duration] and [currentPosition] in milliseconds. */
    fun updateSongProgress(duration: Long, currentPosition: Long)

    /** The position to keep for song [uid], to resume it later; [state] the playback state. */
    fun saveDuration(uid: String, duration: Long, currentPosition: Long, state: Int)

    fun setBufferingData(isBuffering: Boolean)

    /** Whether the player has something to show (a song playing, paused or loading). */
    fun setVisibilityData(isVisible: Boolean)

    fun setPlayStatus(isPlaying: Boolean)
}
