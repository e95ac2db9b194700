/*
 * Wraps an ExoPlayer for one audio URL, streaming remote URLs over OkHttp with an API-token header
 * interceptor and reading local ones through DefaultDataSource. The init block builds and prepares
 * the player at construction, and ExoPlayer callbacks are turned into MediaPlayerListener calls,
 * with STATE_LOADING and STATE_ERROR added as codes outside Player's own states. While playing, a
 * Handler-driven TimerRunnable reposts itself every 10 ms to report buffered percentage and
 * current position, and pause, reset, release and playback end stop it. preparePlayer runs only
 * from init, so a released instance is not rebuilt.
 */
package com.dortevik.mobile.ui.base.media

import android.content.Context
import android.net.Uri
import android.os.Handler
import androidx.annotation.IntDef

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.Util
import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.managers.web.interceptors.ApiTokenInHeaderInterceptor
import com.dortevik.android.asl.utils.SystemUtils

class ExoMediaPlayer(
        private var context: Context,
        private var mp3Url: String,
        private var listener: MediaPlayerListener,
        isLocal: Boolean = false
) {

    private var isPrepared = false
    /**
     * Index from MIN_PLAYBACK_SPEED to MAX_PLAYBACK_SPEED, turned into a rate as 1 + index * 0.5,
     * giving 1.0x, 1.5x or 2.0x.
     */
    private var playbackSpeed = MIN_PLAYBACK_SPEED
    private var mediaPlayer: ExoPlayer? = null
    /**
     * Set when error 3003 has been retried once, so a second such error before the player becomes
     * ready is reported instead of retried again.
     */
    private var isErrorCodeParsingHandledAlready = false

    /**
     * onStateChanged receives Player state codes or STATE_LOADING/STATE_ERROR, and
     * onProgressUpdate receives the current playback position in milliseconds.
     */
    interface MediaPlayerListener {
        fun onStateChanged(mediaState: Int)
        fun onBufferingUpdate(percent: Int)
        fun onProgressUpdate(duration: Long)
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so the player must be created on a
     * thread with a Looper, and progress callbacks run there.
     */
    private val handler: Handler = Handler()
    private var timerRunnable: Runnable? = null

    inner class TimerRunnable : Runnable {
        override fun run() {
            updateProgress()

            handler.postDelayed(timerRunnable!!, UPDATE_PROGRESS_TIMEOUT_MSEC.toLong())
        }
    }

    /**
     * Stops only the progress timer, leaving the player, its position and playWhenReady as they
     * are.
     */
    fun reset() {
        stopTimer()
    }

    private fun startTimer() {
        // The null check keeps repeated play() calls from posting a second chain of progress
        // updates, and the first update arrives one interval after starting.
        if (timerRunnable == null) {
            timerRunnable = TimerRunnable()
            handler.postDelayed(timerRunnable!!, UPDATE_PROGRESS_TIMEOUT_MSEC.toLong())
        }
    }

    private fun stopTimer() {
        timerRunnable?.let {
            handler.removeCallbacks(it)
            timerRunnable = null
        }
    }

    private fun preparePlayer(isLocal: Boolean) {
        // Only builds a player when none exists, which in practice means once, from init.
        if (mediaPlayer == null) {
            isPrepared = false

            val playerListener = object : Player.Listener {
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    // Only the start of loading is reported, and the end of loading produces no
                    // callback here.
                    if (isLoading) {
                        listener.onStateChanged(STATE_LOADING)
                    }
                }

                override fun onPlaybackStateChanged(state: Int) {
                    when(state) {
                        Player.STATE_READY -> {
                            isPrepared = true
                            // A successful prepare re-arms the single retry below.
                            isErrorCodeParsingHandledAlready = false
                        }
                        // The timer stops before the listener hears STATE_ENDED, so no progress
                        // update follows the end notification.
                        Player.STATE_ENDED -> { stopTimer() }
                    }
                    // Every state is forwarded, including IDLE and BUFFERING, not just the two
                    // handled above.
                    listener.onStateChanged(state)
                }

                // Trace: the first 3003 sets the flag and calls prepare again; if a second 3003
                // arrives before STATE_READY, listener gets STATE_ERROR.
                override fun onPlayerError(error: PlaybackException) {
                    // Parsing error: retry preparing once before reporting the error
                    if (error.errorCode == 3003) {
                        // The flag is cleared only when the player becomes ready or on release, so a
                        // failure that repeats right after the retry is reported.
                        if (isErrorCodeParsingHandledAlready) {
                            listener.onStateChanged(STATE_ERROR)
                        } else {
                            isErrorCodeParsingHandledAlready = true
                            mediaPlayer?.prepare()
                        }
                    } else {
                        listener.onStateChanged(STATE_ERROR)
                    }
                }
            }

            val mediaSource = if (!isLocal) {
                val dataSourceFactory = OkHttpDataSource.Factory(SystemUtils.createOkHttpBuilder()
                        .addInterceptor(ApiTokenInHeaderInterceptor())
                        .build())
                // Util.getUserAgent combines USER_AGENT with app and device details into the HTTP
                // User-Agent string.
                dataSourceFactory.setUserAgent(Util.getUserAgent(context, USER_AGENT))
                val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
                factory.createMediaSource(MediaItem.fromUri(Uri.parse(mp3Url)))
            } else {
                val factory = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context))
                factory.createMediaSource(MediaItem.fromUri(Uri.parse(mp3Url)))
            }

            val player = ExoPlayer.Builder(context).build()
            player.addListener(playerListener)
            // Seeking to 0 before setting the source makes playback start from the beginning once
            // prepared.
            player.seekTo(0)
            player.setMediaSource(mediaSource)
            player.prepare()

            // The field is assigned only after prepare, and the retry in onPlayerError reaches the
            // player through this field.
            mediaPlayer = player
        }
    }

    fun release() {
        stopTimer()
        mediaPlayer?.release()
        mediaPlayer = null
        isErrorCodeParsingHandledAlready = false
    }

    /**
     * Reflects the wish to play, not actual output: it is true while buffering and stays true
     * after playback ends, since the STATE_ENDED branch does not clear it.
     */
    val isPlaying: Boolean
        get() = mediaPlayer?.playWhenReady ?: false

    fun play() {
        // The timer starts even when no player exists, and then reports a position of 0.
        startTimer()
        mediaPlayer?.playWhenReady = true
    }

    fun pause() {
        stopTimer()
        mediaPlayer?.playWhenReady = false
    }

    fun seekTo(timeMillis: Int) {
        // Clamps to the range 0 to duration: with a 30000 ms duration, 45000 seeks to 30000 and -5
        // seeks to 0; an unknown duration always seeks to 0.
        val seekPosition = if (mediaPlayer?.duration == UNKNOWN_TIME) 0L else Math.min(Math.max(0, timeMillis).toLong(), duration)
        mediaPlayer?.seekTo(seekPosition)
    }

    fun togglePlaybackSpeed(): Int {
        // Without a player the index is left as is and returned unchanged.
        mediaPlayer?.let {
            // Cycle trace: 0 becomes 1 (1.5x), 1 becomes 2 (2.0x), and 2 becomes 3, which exceeds
            // the maximum and wraps to 0 (1.0x).
            playbackSpeed++
            if (playbackSpeed > MAX_PLAYBACK_SPEED) {
                playbackSpeed = MIN_PLAYBACK_SPEED
            }
            it.setPlaybackSpeed(1 + playbackSpeed * 0.5f)
        }

        return playbackSpeed
    }

    val duration: Long
        get() = if (mediaPlayer?.duration == UNKNOWN_TIME) 0 else (mediaPlayer?.duration ?: 0)

    private fun updateProgress() {
        // Despite its name, this holds the current playback position, and it falls back to 0 when
        // there is no player.
        val duration = mediaPlayer?.currentPosition ?: 0L

        mediaPlayer?.let {
            listener.onBufferingUpdate(it.bufferedPercentage)
        }
        listener.onProgressUpdate(duration)
    }

    /** The state codes that MediaPlayerListener.onStateChanged reports. */
    @IntDef(STATE_READY, STATE_ENDED, STATE_LOADING, STATE_ERROR)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayerState

    companion object {
        private const val USER_AGENT = "OomaVmPlayer"
        private const val UPDATE_PROGRESS_TIMEOUT_MSEC = 10
        private const val MIN_PLAYBACK_SPEED = 0
        private const val MAX_PLAYBACK_SPEED = 2

        /**
         * ExoPlayer reports C.TIME_UNSET as the duration until the media's length is known.
         */
        private const val UNKNOWN_TIME: Long = C.TIME_UNSET

        const val STATE_READY = Player.STATE_READY
        const val STATE_ENDED = Player.STATE_ENDED
        const val STATE_LOADING = 9 // custom state, not defined by Player
        /**
         * Chosen outside Player's own state codes 1 to 4, so listeners can tell it apart from real
         * player states.
         */
        const val STATE_ERROR = 10

        fun getInstance(url: String, listener: MediaPlayerListener, isLocal: Boolean): ExoMediaPlayer {
            // Uses the application context, so the player holds no reference to an Activity.
            return getInstance(BaseApp.app.applicationContext, url, listener, isLocal)
        }

        fun getInstance(context: Context, url: String, listener: MediaPlayerListener, isLocal: Boolean): ExoMediaPlayer {
            return ExoMediaPlayer(context, url, listener, isLocal)
        }
    }

    /**
     * Kept after all property initializers because Kotlin runs them in declaration order; placed
     * above them, the mediaPlayer = null initializer would overwrite the freshly built player.
     */
    init {
        preparePlayer(isLocal)
    }
}
