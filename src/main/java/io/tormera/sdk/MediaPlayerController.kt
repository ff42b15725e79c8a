/*
 * Wraps an Android MediaPlayer that plays the media at a URL as an ad overlay. It runs almost all
 * player work on a private single-thread dispatcher and sends listener callbacks (errors,
 * position, finish) back on mainDispatcher. show stores the listener and starts prepare, which
 * builds the player, registers the completion, error and prepared callbacks, and calls
 * prepareAsync. While playback runs, scheduleProgressUpdate polls the position every 50 ms; pause
 * and resume toggle the paused flag and that poll job, and completion runs stop, which reports the
 * final position once. hide releases the player, drops the listener and closes the dispatcher, and
 * the released flag then turns most later calls into no-ops.
 */
package io.tormera.sdk

import android.app.Activity
import android.media.MediaPlayer
import android.os.Build
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

public class MediaPlayerController(
    private val url: String,
    internal val logger: Logger,
    internal val mainDispatcher: CoroutineDispatcher,
) : AdOverlay {
    /**
     * Assigned only after setDataSource succeeds and cleared by hide, so null means setup has not
     * finished, setup failed, or the controller was released.
     */
    internal var player: MediaPlayer? = null
    /**
     * resume and pause both return early while this is false.
     */
    internal var prepared: Boolean = false
    private var playing: Boolean = false
    // Set while playback is paused.
    internal var paused: Boolean = false
    /**
     * Non-null while a poll loop is scheduled; scheduleProgressUpdate refuses to start another, so
     * pause and stop set it back to null.
     */
    private var progressJob: Job? = null
    internal var listener: AdViewHandler? = null
    /**
     * Set once by hide; seekTo, seekToEnd, setMuted, scheduleProgressUpdate and the poll loop all
     * check it before touching the player.
     */
    internal var released: Boolean = false
    /**
     * Once true, pause is refused and resume seeks to the end instead of restarting playback.
     */
    private val stopped: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guards prepare against running twice; it is set before the player is built, so even a failed
     * setup blocks a second attempt.
     */
    private var ready = false
    /**
     * prepare returns early when this is set.
     */
    internal var failed = false
    /**
     * One thread serialises every launched block, so the plain Boolean fields above are read and
     * written without locks; hide closes it.
     */
    internal val dispatcher: ExecutorCoroutineDispatcher by lazy {
        DispatcherFactory.newSingleThreadDispatcher("TormeraPlayer")
    }

    override fun resume() {
        CoroutineScope(dispatcher).launch {
            logger.i("resume()")
            val mp = player
            // One check covers four states, but the stopped case is split out so a resume after
            // completion moves to the end of the media rather than logging a warning.
            if (!prepared || stopped.get() || !paused || released) {
                if (stopped.get()) {
                    logger.i("Will try to jump to the end video.")
                    seekToEnd()
                } else {
                    logger.w("resume: Not prepared")
                }
                return@launch
            }
            // Cleared before the null check, so a missing player still leaves the controller
            // unpaused.
            paused = false
            if (mp == null) {
                logger.e("resume: player is null")
                return@launch
            }

            // Seeks to the position the player already reports before start; on API 26 and above
            // seekTo uses SEEK_CLOSEST, so playback restarts at that exact frame.
            seekTo(mp.currentPosition)

            try {
                mp.start()
            } catch (e: Exception) {
                logger.e("Error when resuming playback")
                withContext(mainDispatcher) {
                    listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, "Resume error: ${e.message}"))
                }
            }
            // Restarts the poll loop that pause cancelled; this runs even if start threw.
            scheduleProgressUpdate()
        }
    }

    override fun pause() {
        CoroutineScope(dispatcher).launch {
            logger.i("pause()")
            if (!prepared || stopped.get() || paused || released) {
                logger.w("pause: Not prepared / paused")
                return@launch
            }
            paused = true
            try {
                player?.pause() ?: logger.e("pause: player is null")
            } catch (e: Exception) {
                logger.e("Error pausing playback")
                withContext(mainDispatcher) {
                    listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, "Pause error: ${e.message}"))
                }
            }
            // Setting the job back to null is what lets the next resume pass the duplicate check
            // in scheduleProgressUpdate.
            progressJob?.cancel()
            progressJob = null
        }
    }

    private fun stop() {
        CoroutineScope(dispatcher).launch {
            logger.i("stop()")
            // getAndSet lets only the first caller through, so completion reports the final
            // position and calls onFinish at most once.
            val isAlreadyStopped = stopped.getAndSet(true)
            if (isAlreadyStopped) {
                logger.w("stop: already stopped")
                return@launch
            }

            progressJob?.cancel()
            progressJob = null
            // With a player, a 30 s clip gives duration 30000f and setPosition(30000f, 30000f);
            // without one, the fallback 1f still reports position equal to duration.
            val duration = player?.duration?.toFloat() ?: run {
                logger.e("Player object is null.")
                1f
            }
            withContext(mainDispatcher) {
                listener?.let {
                    it.setPosition(duration, duration)
                    it.onFinish()
                }
            }
        }
    }

    /**
     * Errors are caught and sent to the listener on the main dispatcher, so callers on the player
     * thread never see the exception.
     */
    internal suspend fun seekTo(position: Int) {
        if (released) return
        logger.i("seekTo: Start")
        val p = player ?: run {
            logger.e("seekTo: player is null")
            return
        }
        try {
            // The Long overload with a seek mode exists only from API 26; older devices use the
            // Int seekTo, whose frame choice is left to the player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                p.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                p.seekTo(position)
            }
        } catch (e: Exception) {
            logger.e("seekTo: error setting position")
            withContext(mainDispatcher) {
                listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, e.message))
            }
        }
    }

    private suspend fun seekToEnd() {
        if (released) return
        logger.i("seekToEnd: Start")
        val p = player ?: run {
            logger.w("seekTo: player is null")
            return
        }
        val position = p.duration
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_PREVIOUS_SYNC targets the sync frame at or before the duration.
                p.seekTo(position.toLong(), MediaPlayer.SEEK_PREVIOUS_SYNC)
            } else {
                p.seekTo(position)
            }
        } catch (e: Exception) {
            logger.e("seekToEnd: error setting position")
            withContext(mainDispatcher) {
                listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, e.message))
            }
        }
    }

    override fun show(adListener: AdViewHandler, hostActivity: Activity) {
        // The listener is assigned on the caller's thread before the launch, so prepare's error
        // paths can already report through it.
        listener = adListener

        CoroutineScope(dispatcher).launch {
            prepare()
        }
    }

    private suspend fun prepare() {
        logger.i("Start Player")
        if (ready) {
            logger.w("Player is already ready.")
            return
        }
        if (failed) {
            logger.w("Player is already failed.")
            return
        }
        ready = true

        // The local shadows the field, which is assigned only after all callbacks are registered.
        val player = MediaPlayer()
        try {
            player.setDataSource(url)
        } catch (fnf: FileNotFoundException) {
            player.release()
            withContext(mainDispatcher) {
                listener?.showError(ShowError(ShowError.Type.MEDIA_FILE_NOT_FOUND))
            }
            return
        } catch (e: Exception) {
            player.release()
            withContext(mainDispatcher) {
                listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, e.message))
            }
            return
        }

        player.setOnCompletionListener(::onPlaybackCompleted)
        player.setOnErrorListener(::onPlaybackError)
        // Playback starts once the player is prepared.
        player.setOnPreparedListener {
            CoroutineScope(dispatcher).launch { MediaStartJob.start(this@MediaPlayerController) }
        }
        // The field is assigned before prepareAsync, so other methods can already see the player
        // while it prepares.
        this.player = player
        // Returns at once; the prepared listener fires later and hands off on the player thread.
        player.prepareAsync()
    }

    private fun onPlaybackCompleted(player: MediaPlayer) {
        logger.i("Playback completed.")
        // Removing the listener before stop keeps a repeated completion from re-entering; stop's
        // getAndSet guards again.
        this.player?.setOnCompletionListener(null)
        stop()
    }

    // Returning false lets the player report completion after the error.
    private fun onPlaybackError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        logger.e("Playback error.")

        // A new scope on mainDispatcher reports the error; for example, what=1 and extra=2 give
        // "General error: 1 <> 2".
        CoroutineScope(mainDispatcher).launch {
            listener?.showError(
                ShowError(
                    ShowError.Type.MEDIA_PLAYER_ERROR,
                    "General error: ${what.toString()} <> ${extra.toString()}",
                ),
            )
        }
        return false
    }

    internal fun scheduleProgressUpdate() {
        // These checks run on the calling thread, outside the launch, so callers are expected to
        // be on the player dispatcher.
        if (progressJob != null) {
            logger.w("Progress job is already scheduled.")
            return
        }
        if (released) {
            return
        }

        progressJob = CoroutineScope(dispatcher).launch {
            // The player is captured once, so the loop keeps polling this instance even if the
            // field later changes.
            val mp = player ?: run {
                logger.e("Player is null.")
                return@launch
            }
            // The loop ends when released is set, when currentPosition throws, or when the job is
            // cancelled at delay by pause, stop or hide.
            while (!released) {
                val position = try {
                    mp.currentPosition
                } catch (e: Exception) {
                    logger.i("Progress update failed: ${e.message}")
                    break
                }
                val currentTime = position.toFloat()
                val duration = mp.duration.toFloat()

                withContext(mainDispatcher) {
                    listener?.setPosition(currentTime, duration)
                }

                // A 50 ms delay gives about 20 position updates per second.
                delay(50)
            }
            logger.i("Exit from scheduleProgressUpdate.")
        }
    }

    override fun hide() {
        CoroutineScope(dispatcher).launch {
            // The released check makes repeated hide calls no-ops.
            if (released) return@launch
            released = true

            logger.i("release()")
            val p = player
            if (p == null) {
                logger.e("player is null")
            } else {
                try {
                    // Callbacks and the display are removed before release, so no callback fires
                    // into a controller that has already torn down.
                    p.setDisplay(null)
                    p.setOnCompletionListener(null)
                    p.setOnPreparedListener(null)
                    p.setOnErrorListener(null)
                    p.release()
                } catch (e: Exception) {
                    logger.e("release: error destroying player")
                }
            }
            player = null
            listener = null
            progressJob?.cancel()
            // The executor is closed last, after the player, listener and poll job are dropped.
            dispatcher.close()
        }
    }

    fun attachSurface(surfaceView: SurfaceView, holder: SurfaceHolder) {
        CoroutineScope(dispatcher).launch {
            // Runs on the player thread, so surface binding is ordered with prepare and release.
            BindSurfaceAction(this@MediaPlayerController, holder, surfaceView).run()
        }
    }

    fun fitSurfaceToVideo(surfaceView: SurfaceView) {
        CoroutineScope(dispatcher).launch {
            VideoSurfaceFitter(this@MediaPlayerController, surfaceView).fit()
        }
    }

    @Composable
    override fun createOverlayContent(isOpen: Boolean): @Composable () -> Unit {
        val context = LocalContext.current
        return {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
            ) {
                AndroidView(
                    factory = PlayerViewFactory(context, this@MediaPlayerController),
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }

    override fun setMuted(muted: Boolean) {
        CoroutineScope(dispatcher).launch {
            if (released) return@launch

            logger.i("mute - isMuted = $muted")
            // The same volume is set on the left and right channels, 0f for muted and 1f
            // otherwise.
            val volume = if (muted) 0f else 1f

            try {
                player?.setVolume(volume, volume) ?: logger.w("mute: player is null")
            } catch (e: Exception) {
                logger.e("mute: error setting mute")
                withContext(mainDispatcher) {
                    listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, "Mute error: ${e.message}"))
                }
            }
        }
    }
}
