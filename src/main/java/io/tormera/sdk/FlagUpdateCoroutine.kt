package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that stores the playable flag and re-evaluates the app state. */
internal fun flagUpdateCoroutine(
    viewModel: AdViewModel,
    isPlayable: Boolean
): suspend CoroutineScope.() -> Unit = {
    viewModel.isPlayable = isPlayable
    viewModel.handleAppState(viewModel.communication.monitor.state)
}
