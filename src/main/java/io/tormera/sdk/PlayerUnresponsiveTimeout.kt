/*
 * Fails the ad with a media-player error naming the timeout, e.g. "Player unresponsive: 10s" for
 * 10.
 */
package io.tormera.sdk

internal class PlayerUnresponsiveTimeout(
    private val viewModel: AdViewModel,
    private val timeoutSeconds: Int,
) {
    fun invoke() =
        viewModel.showError(ShowError(
            type = ShowError.Type.MEDIA_PLAYER_ERROR,
            message = "Player unresponsive: ${timeoutSeconds}s",
        ))
}
