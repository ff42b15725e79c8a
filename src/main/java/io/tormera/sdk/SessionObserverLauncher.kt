/*
 * Observer that starts a purchase sync on the manager's IO dispatcher for each non-null manifest;
 * a null manifest does nothing.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionObserverLauncher(
    private val core: InAppPurchaseManager
) : (ManifestDTO?) -> Unit {

    override fun invoke(config: ManifestDTO?) {
        config?.let { config ->
            CoroutineScope(core.ioDispatcher).launch {
                PurchaseSyncLambda(core).invoke()
            }
        }
    }
}
