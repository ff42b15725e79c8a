package io.tormera.sdk

internal class PlayerUnresponsiveTimeout(
    private val playerWatchdog: AdViewModel,
    private val timeoutSeconds: Int,
) {
    /**
     * The message carries the timeout, e.g. 30 gives "Player unresponsive: 30s".
     */
    fun invoke() =
        playerWatchdog.showError(ShowError(
            type = ShowError.Type.MEDIA_PLAYER_ERROR,
            message = "Player unresponsive: ${timeoutSeconds}s",
        ))
}
