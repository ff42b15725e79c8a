package io.tormera.sdk

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Builds the video's SurfaceView: the player draws on its surface once created, and the view is
 * fitted to the video whenever the surface changes.
 */
internal class PlayerViewFactory(
    private val context: Context,
    private val player: MediaPlayerController,
) : (Context) -> SurfaceView {
    override fun invoke(it: Context): SurfaceView = SurfaceView(context).also { view ->
        view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.attachSurface(view, holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                player.fitSurfaceToVideo(view)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }
}
