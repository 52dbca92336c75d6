/*
 * Runs song playback as an Android bound service. onCreate builds a LocalBinder, a MediaAdapter
 * over an ExoPlayerManager and a MediaNotificationManager, and onBind hands that binder out so a
 * client can call play, pause, seekTo or stop and register one OnPlayerServiceCallback. Player
 * events come back through the OnMediaAdapterCallback overrides, which record playState and
 * currentPosition, forward the data to the registered callback and refresh the notification.
 * Notification actions arrive as intents in onStartCommand and go to the same playback methods,
 * while stop and onDestroy release the notification, adapter and binder references.
 */
package com.android.amplayer.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import com.android.amplayer.exo.ExoPlayerManager
import com.android.amplayer.media.MediaAdapter
import com.android.amplayer.media.OnMediaAdapterCallback
import com.android.amplayer.model.ASong
import com.android.amplayer.notification.MediaNotificationManager
import com.android.amplayer.util.reclaimMemory
import java.lang.ref.WeakReference

class SongPlayerService : Service(), OnMediaAdapterCallback {

    /**
     * Read by onBind; once removeBinder clears it, later binds receive null.
     */
    private lateinit var binder: WeakReference<LocalBinder>
    // Holds the binder while the service lives; [binder] refers to it only weakly.
    private var localBinder: LocalBinder? = null
    private var mMediaAdapter: MediaAdapter? = null
    private var mNotificationManager: MediaNotificationManager? = null
    /**
     * False until subscribeToSongPlayerUpdates first starts the service; later calls only refresh
     * the notification.
     */
    private var sNotificationForeground = false
    private var command: String? = null
    /**
     * Position from the most recent setDuration report, used as the base for forward and rewind
     * seeks.
     */
    private var currentPosition: Long = 0
    /**
     * Step for forward and rewind, e.g. at currentPosition 12000 "app.rewind" seeks to 7000 and
     * "app.forward" to 17000.
     */
    private var seekTime: Long = 5000
    var mCallback: OnPlayerServiceCallback? = null
    /**
     * A PlaybackStateCompat state set only by onPlaybackStateChanged; onStartCommand uses it to
     * choose pause or play.
     */
    var playState = 0
        private set

    override fun onCreate() {
        // init() must run here, before onBind can hand the binder out, or getPlayerService() has
        // no service to return.
        localBinder = LocalBinder()
        binder = WeakReference(localBinder)
        binder.get()?.init()
        super.onCreate()
        val player = ExoPlayerManager(this)
        mMediaAdapter = MediaAdapter(player, this)
        mNotificationManager = MediaNotificationManager(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand() called with: intent = $intent, flags = $flags, startId = $startId")
        // The notification is created on every start command, before the action is examined.
        mNotificationManager?.createMediaNotification()
        try {
            // A null intent or an unlisted action does nothing more; exceptions from the handlers
            // are printed, not rethrown.
            when (intent?.action) {
                "app.play.pause" -> {
                    if (playState == PlaybackStateCompat.STATE_PLAYING) {
                        pause()
                    } else {
                        // Any state other than playing, buffering included, restarts the adapter's
                        // current song; with no current song nothing happens.
                        playCurrentSong()
                    }
                }
                "app.forward" -> seekTo(currentPosition + seekTime)
                "app.rewind" -> seekTo(currentPosition - seekTime)
                "app.stop" -> {
                    stop()
                    // Clearing the binder here makes later binds return null.
                    removeBinder()
                    reclaimMemory()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return START_NOT_STICKY
    }

    fun subscribeToSongPlayerUpdates(){
        Log.d(TAG, "subscribeToSongPlayerUpdates() called")

        if (!sNotificationForeground){
            // Starting the service explicitly keeps it alive apart from its bound clients.
            startService(Intent(this, SongPlayerService::class.java))
            sNotificationForeground = true
        }else{
            mNotificationManager?.updateNotificationContent()
            mNotificationManager?.updatePlayPauseAction()
            mNotificationManager?.updateNotification()
        }
    }

    fun addListener(callback: OnPlayerServiceCallback) {
        mCallback = callback
    }

    fun removeListener() {
        mCallback = null
    }

    fun getCurrentSong(): ASong? {
        return mMediaAdapter?.currentSong
    }

    override fun onSongChanged(song: ASong) {
        if (mCallback != null) {
            mCallback!!.updateSongData(song)
        }
    }

    private fun playCurrentSong() {
        val song = getCurrentSong()
        song?.let {
            play(it)
        }
    }

    fun play(song: ASong?){
        if (song != null) {
            mMediaAdapter?.play(song)
        }
    }

    /**
     * A null song is ignored even when a list is given; a null list falls back to single-song
     * play.
     */
    fun play(list: List<ASong>?, song: ASong?){
        if (song != null) {
            list?.let {
                mMediaAdapter?.play(list, song)
            } ?: run {
                play(song)
            }
        }
    }

    fun pause() {
        mMediaAdapter?.pause()
        mNotificationManager?.updatePlayPauseAction()
        mNotificationManager?.updateNotification()
    }

    fun stop() {
        // A null notification manager marks the service as already stopped, since it is nulled at
        // the end, so a second stop returns early and the callback is told only once.
        if (mNotificationManager != null) {
            mMediaAdapter?.stop()
            // False keeps the notification during this call; cancelNotification then removes it.
            stopForeground(false)
            mNotificationManager?.cancelNotification()
            stopService(Intent(this, SongPlayerService::class.java))
            stopSelf()
        } else {
            return
        }
        if (mCallback != null) {
            mCallback!!.stopService()
        }
        mNotificationManager = null
    }

    override fun onPrepareStatus(playWhenReady: Boolean) {
        if (mCallback != null) {
            mCallback!!.setPrepareStatus(playWhenReady)
        }
    }

    override fun setDuration(duration: Long, currentPosition: Long) {
        if (mCallback != null) {
            mCallback!!.updateSongProgress(duration, currentPosition)
        }
        // Kept so the next forward or rewind intent seeks relative to this position.
        this.currentPosition = currentPosition
    }

    override fun saveDuration(
        uid: String,
        duration: Long,
        currentPosition: Long,
        state: Int
    ) {
        if (mCallback != null) {
            mCallback!!.saveDuration(uid, duration, currentPosition, state)
        }
    }

    fun seekTo(position: Long) {
        mMediaAdapter?.seekTo(position)
    }


    override fun onPlaybackStateChanged(state: Int) {
        playState = state
        // Buffering reports playing with the buffering flag set; any unlisted state hides the
        // player UI through setVisibilityData(false).
        when (state) {
            PlaybackStateCompat.STATE_PAUSED -> {
                mCallback?.setBufferingData(false)
                mCallback?.setVisibilityData(true)
                mCallback?.setPlayStatus(false)
            }
            PlaybackStateCompat.STATE_PLAYING -> {
                mCallback?.setBufferingData(false)
                mCallback?.setVisibilityData(true)
                mCallback?.setPlayStatus(true)
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                mCallback?.setBufferingData(true)
                mCallback?.setVisibilityData(true)
                mCallback?.setPlayStatus(true)
            }
            else -> {
                mCallback?.setBufferingData(false)
                mCallback?.setVisibilityData(false)
                mCallback?.setPlayStatus(false)
            }
        }
        // The notification is rebuilt after every state change, whether or not a listener is set.
        mNotificationManager?.generateNotification()
    }

    private fun unsubscribeToSongPlayerUpdates(){
        Log.d(TAG, "unsubscribeToSongPlayerUpdates() called")
        removeListener()
    }

    fun removeBinder(){
        binder.get()?.destroyService()
        binder.clear()
        reclaimMemory()
    }

    override fun onDestroy() {
        // The listener is dropped before the adapter stops, so callbacks fired during teardown
        // reach no UI.
        unsubscribeToSongPlayerUpdates()
        mMediaAdapter?.stop()
        mMediaAdapter = null
        removeBinder()
        super.onDestroy()
        reclaimMemory()
    }


    /**
     * A bind intent with action "app.ACTION_CMD" and extra CMD_NAME "CMD_PAUSE" pauses the adapter
     * before the binder is returned, without the notification update pause() does.
     */
    override fun onBind(intent: Intent): IBinder? {
        val action = intent.action
        command = intent.getStringExtra("CMD_NAME")
        if ("app.ACTION_CMD" == action) {
            if ("CMD_PAUSE" == command) {
                mMediaAdapter?.pause()
            }
        }
        return binder.get()
    }

    /**
     * Holds the service weakly; init must run before getPlayerService, and after destroyService it
     * returns null.
     */
    inner class LocalBinder : Binder() {

        private lateinit var weakService: WeakReference<SongPlayerService>

        fun init() {
            weakService = WeakReference(this@SongPlayerService)
        }

        fun getPlayerService(): SongPlayerService? {
            return weakService.get()
        }

        fun destroyService(){
            weakService.clear()
            reclaimMemory()
        }
    }

    companion object{
        private val TAG = SongPlayerService::class.java.name
    }

}
