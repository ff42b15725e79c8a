/*
 * Acts as a BreathState callback. For each state, it launches ProcessRewardCoroutine on the view
 * model's main dispatcher and returns immediately.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PurchaseStateHandler(
    private val viewModel: AdViewModel,
) : (BreathState) -> Unit {

    override fun invoke(state: BreathState) {
        CoroutineScope(viewModel.mainDispatcher).launch {
            ProcessRewardCoroutine(viewModel, state).process()
        }
    }
}
