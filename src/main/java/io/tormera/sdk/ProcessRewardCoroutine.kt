package io.tormera.sdk

internal class ProcessRewardCoroutine(
    private val handler: AdViewModel,
    private val rewardData: ConfigHolder
) {
    suspend fun process() {
        // Delegates to the companion handler with this view model and its config.
        AdViewModel.handleAppState(handler, rewardData)
    }
}
