/*
 * Turns each ConfigHolder it receives into a foreground event: only when the app is in the
 * foreground and the network is connected does it launch the callback through the scope holder.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppForegroundHandler(
        private val scopeHolder: AppScopeHolder,
        private val onForeground: suspend (AppEvent) -> Unit
) : (ConfigHolder) -> Unit {

    override fun invoke(it: ConfigHolder) {
        if (it.app.state == AppStateMonitor.AppStateSnapshot.ForegroundState.FOREGROUND && it.network.isConnected) {
            CoroutineScope(scopeHolder.scope).launch {
                scopeHolder.onAppForeground(onForeground)
            }
        }
    }
}
