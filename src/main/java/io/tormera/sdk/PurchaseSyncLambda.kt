/*
 * Exposes the manager's syncPurchases as a callable suspend object.
 */
package io.tormera.sdk

internal class PurchaseSyncLambda(private val syncer: InAppPurchaseManager) {
    suspend operator fun invoke() {
        syncer.syncPurchases()
    }
}
