/*
 * Tracks whether the app is in the foreground or the background. As an observer of lifecycleOwner,
 * onStart sets FOREGROUND and onStop sets BACKGROUND through update, which replaces state and
 * dispatches it to registered observers.
 */
package io.tormera.sdk.internal.monitor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.tormera.sdk.Logger
import io.tormera.sdk.ObserverRegistry
import java.util.concurrent.atomic.AtomicBoolean

class AppStateMonitor(
    val logger: Logger,
    val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get(),
) : ObserverRegistry<AppStateMonitor.AppStateSnapshot>(logger), DefaultLifecycleObserver {
    val registered = AtomicBoolean(false)

    /**
     * State is BACKGROUND until the first onStart; it is volatile so other threads read the latest
     * snapshot.
     */
    @Volatile
    var state = AppStateSnapshot(AppStateSnapshot.ForegroundState.BACKGROUND, AppStateSnapshot.AppStateSource.OTHER)
        private set

    override fun onStart(owner: LifecycleOwner) = update(AppStateSnapshot.ForegroundState.FOREGROUND)

    override fun onStop(owner: LifecycleOwner) = update(AppStateSnapshot.ForegroundState.BACKGROUND)

    private fun update(foregroundState: AppStateSnapshot.ForegroundState) {
        // State is replaced before dispatch, so an observer that reads state during dispatch sees
        // the new value; source is always OTHER here.
        state = AppStateSnapshot(foregroundState, AppStateSnapshot.AppStateSource.OTHER)
        logger.d { "state = $state" }
        dispatch(state)
    }

    data class AppStateSnapshot(
        val foregroundState: ForegroundState,
        val source: AppStateSource,
    ) {
        enum class ForegroundState { FOREGROUND, BACKGROUND }

        enum class AppStateSource { APP_SHEET, OTHER }
    }
}
