package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindSurfaceAction(
    private val player: MediaPlayerController,
    private val holder: SurfaceHolder?,
    private val view: SurfaceView,
) {
    suspend fun run() {
        if (player.released) {
            return
        }

        player.logger.d("setupMediaPlayer, createSurfaceContinuation, holder: $holder, player: ${player.player}")
        val mediaPlayer = player.player ?: return
        try {
            // Set before the null check so a null holder still clears the player's display.
            mediaPlayer.setDisplay(holder)
            if (holder == null) {
                return
            }
        } catch (e: Exception) {
            // A player already marked failed is not reported a second time.
            if (!player.failed) {
                withContext(player.mainDispatcher) {
                    player.listener?.showError(ShowError(ShowError.Type.MEDIA_PLAYER_ERROR, "Display error: ${e.message}"))
                }
            }
            return
        }

        // A failed player fits the surface to the video and seeks to its current position
        // instead of starting a render.
        if (player.failed) {
            player.fitSurfaceToVideo(view)
            player.seekTo(mediaPlayer.currentPosition)
        } else {
            CoroutineScope(player.dispatcher).launch {
                renderSurface(player, view)
            }
        }
    }
}

/**
 * Fits the surface to the video once the player is prepared, when the video size is known.
 */
internal suspend fun renderSurface(player: MediaPlayerController, view: SurfaceView) {
    while (!player.prepared && !player.released) delay(50)
    VideoSurfaceFitter(player, view).fit()
}
