/*
 * Resizes a SurfaceView to the video's aspect ratio within the view's current bounds; it returns
 * early once the player is released or has no MediaPlayer.
 */
package io.tormera.sdk

import android.view.SurfaceView
import kotlinx.coroutines.withContext

internal class VideoSurfaceFitter(
    private val player: MediaPlayerController,
    private val surfaceView: SurfaceView,
) {

    suspend fun fit() {
        if (player.released) {
            return
        }

        player.player?.let { mediaPlayer ->
            val videoAspect = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight
            val viewHeight = surfaceView.height
            val viewWidth = surfaceView.width

            val viewAspect = viewWidth.toFloat() / viewHeight.toFloat()
            val layoutParam = surfaceView.layoutParams
            // A 1920x1080 video in a 1080x1920 view is the wider of the two, so it keeps width
            // 1080 and its height becomes 607.
            if (videoAspect > viewAspect) {
                layoutParam.width = viewWidth
                layoutParam.height = (viewWidth.toFloat() / videoAspect).toInt()
            } else {
                layoutParam.height = viewHeight
                layoutParam.width = (viewHeight.toFloat() * videoAspect).toInt()
            }
            // Only the assignment runs on the main dispatcher, where setting the params requests a
            // relayout.
            withContext(player.mainDispatcher) {
                surfaceView.layoutParams = layoutParam
            }
        }
    }
}
