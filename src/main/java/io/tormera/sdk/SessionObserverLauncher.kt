package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionObserverLauncher(
    private val core: InAppPurchaseManager
) : (ManifestDto?) -> Unit {

    /**
     * A null manifest does nothing; each non-null one starts a separate sync job on
     * core.dispatcher.
     */
    override fun invoke(config: ManifestDto?) {
        config?.let { config ->
            CoroutineScope(core.ioDispather).launch {
                PurchaseSyncLambda(core).invoke()
            }
        }
    }
}
