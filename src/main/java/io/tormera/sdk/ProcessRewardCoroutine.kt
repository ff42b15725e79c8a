package io.tormera.sdk

internal class ProcessRewardCoroutine(
    private val handler: AdViewModel,
    private val rewardData: BreathState
) {
    suspend fun process() {
        // Delegates to the view model's handler with this state.
        handler.handleAppState(rewardData)
    }
}
