package com.android.amplayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.amplayer.model.ASong

/**
 * The player's state for the screens: whether a song plays, which one, and whether the player
 * has anything to show. One instance for the whole app (the service outlives the screens) until
 * destroy().
 */
class SongPlayerViewModel : ViewModel() {

    companion object {
        private var mInstance: SongPlayerViewModel? = null

        @Synchronized
        fun getPlayerViewModelInstance(): SongPlayerViewModel =
            mInstance ?: SongPlayerViewModel().also { mInstance = it }

        /** Forgets the instance; the next screen starts from an empty state. */
        fun destroy() {
            mInstance = null
        }
    }

    private val _isPlayData = MutableLiveData<Boolean>()
    private val _songData = MutableLiveData<ASong>()
    private val _isVisibleData = MutableLiveData<Boolean>()

    fun isPlayData(): LiveData<Boolean> = _isPlayData

    fun songData(): LiveData<ASong> = _songData

    fun isVisibleData(): LiveData<Boolean> = _isVisibleData

    fun setPlayStatus(status: Boolean) {
        _isPlayData.value = status
    }

    fun setSongData(song: ASong) {
        _songData.value = song
    }

    fun setVisibility(visible: Boolean) {
        _isVisibleData.value = visible
    }
}
