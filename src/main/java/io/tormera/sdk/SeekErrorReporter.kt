/*
 * Reports a seek-to-last-frame failure, including the exception message, as a media player error
 * to the player's listener; with no listener set, nothing is reported.
 */
package io.tormera.sdk

internal class SeekErrorReporter(
    private val player: MediaPlayerController,
    private val error: Exception
) {
    fun report() {
        player.listener?.showError(
            ShowError(
                ShowError.Type.MEDIA_PLAYER_ERROR,
                "SeekToLastFrame error: ${error.message}"
            )
        )
    }
}
