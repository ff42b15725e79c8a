/*
 * Starts playback on a MediaPlayerController at most once per prepared flag. Released or
 * already-prepared owners are left alone; otherwise the flags are set before the player starts,
 * and listener calls go through the main dispatcher.
 */
package io.tormera.sdk

import kotlinx.coroutines.withContext

internal object MediaStartJob {
    suspend fun start(owner: MediaPlayerController) {
        if (owner.released) return

        if (owner.prepared) {
            return
        }
        owner.prepared = true
        owner.paused = false

        try {
            // With a null player nothing starts, yet the progress updates and onStart still
            // follow.
            owner.player?.start()
        } catch (e: Exception) {
            withContext(owner.mainDispatcher) {
                owner.listener?.showError(
                    ShowError(
                        ShowError.Type.MEDIA_PLAYER_ERROR,
                        "Start error: ${e.message}",
                    ),
                )
            }
        }

        owner.scheduleProgressUpdate()

        withContext(owner.mainDispatcher) {
            owner.listener?.onStart()
        }
    }
}
