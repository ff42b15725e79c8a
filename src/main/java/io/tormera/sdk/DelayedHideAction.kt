package io.tormera.sdk

import androidx.compose.animation.core.MutableTransitionState
import kotlinx.coroutines.delay

/**
 * Use [hideAfterDelay] to set the target state to false and call the [onHidden] function after the delay (250ms)
 */
class DelayedHideAction(
    private val state: MutableTransitionState<Boolean>,
    private val onHidden: () -> Unit
) {
    suspend fun hideAfterDelay() {
        state.targetState = false
        // If the coroutine is cancelled during this delay, onHidden never runs.
        delay(250L)
        onHidden()
    }
}
