/*
 * Holds the audio player's state for screens to observe: prepared, playing and completed flags,
 * progress and secondary progress, current and total duration text, and a numeric duration. A
 * synchronized companion accessor hands out one shared instance, so every caller of it writes to
 * and reads from the same holders. Each setter uses setValue, which LiveData only allows on the
 * main thread.
 */
package com.android.amplayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AudioPosterViewModel : ViewModel() {
    companion object {
        private var mInstance: AudioPosterViewModel? = null

        /**
         * The lock is on the companion object, so two threads cannot both see null and each build
         * an instance.
         */
        @Synchronized
        fun getAudioPosterViewModelInstance(): AudioPosterViewModel {
            if (mInstance == null) {
                mInstance = AudioPosterViewModel()
            }
            // The non-null assertion cannot fail here, because the null branch just above assigns
            // the field while the same lock is held.
            return mInstance!!
        }
    }

    /**
     * Each mutable holder stays private, and the LiveData next to it is the read-only view of the
     * same holder that screens observe.
     */
    private val _isPrepareData = MutableLiveData<Boolean>()
    val isPrepareData: LiveData<Boolean> = _isPrepareData
    private val _isPlaying = MutableLiveData<Boolean>()
    val isPlayingPlayer: LiveData<Boolean> = _isPlaying
    private val _isComplete = MutableLiveData<Boolean>()
    val isCompletePlayer: LiveData<Boolean> = _isComplete
    private val _isProgressPlayerData = MutableLiveData<Int>()
    val isProgressPlayerData: LiveData<Int> = _isProgressPlayerData
    private val _isSecondaryProgressData = MutableLiveData<Int>()
    val isSecondaryProgressData: LiveData<Int> = _isSecondaryProgressData
    private val _isCurrentDuration = MutableLiveData<String>()
    val isCurrentDuration: LiveData<String> = _isCurrentDuration
    private val _isMediaDuration = MutableLiveData<String>()
    val isMediaDuration: LiveData<String> = _isMediaDuration
    private val _isDurationAudio = MutableLiveData<Int>()
    val isDurationAudio: LiveData<Int> = _isDurationAudio


    /**
     * setValue notifies active observers right away, during this call, and an observer that is
     * inactive receives the latest value once it becomes active.
     */
    fun setPrepareStatus(status: Boolean) {
        return _isPrepareData.setValue(status)
    }

    fun setProgressPlayerData(data: Int) {
        return _isProgressPlayerData.setValue(data)
    }

    fun setCurrentDuration(current: String) {
        return _isCurrentDuration.setValue(current)
    }

    fun setMediaDuration(duration: String) {
        return _isMediaDuration.setValue(duration)
    }

    fun setSecondaryProgress(progressPercentage: Int) {
        return _isSecondaryProgressData.setValue(progressPercentage)
    }

    fun setCompleteStatus(status: Boolean) {
        return _isComplete.setValue(status)
    }

    fun setPlayingPlayer(status: Boolean) {
        return _isPlaying.setValue(status)
    }

    fun setDurationAudio(duration: Int) {
        return _isDurationAudio.setValue(duration)
    }

}
