/*
 * Adapts the Play Billing consume call into a suspend function that returns the billingResult
 * taken from what the continuation is resumed with.
 */
package io.tormera.sdk

import com.android.billingclient.api.ConsumeParams

import kotlinx.coroutines.suspendCancellableCoroutine

/** Consume a purchase (consumable products), suspending adapter over `billingClient.consumeAsync`. */
internal class ConsumePurchaseAction(
    private val client: BillingManager,
    private val purchaseToken: String,
) {
    suspend operator fun invoke() =
        suspendCancellableCoroutine<IapQueryInfoSingle<String>> { cont ->
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            val billing = client.billingClient
            // With no billing client, the continuation goes to resumeWithNotInitialized and
            // consumeAsync is never called.
            if (billing == null) {
                cont.resumeWithNotInitialized()
                return@suspendCancellableCoroutine
            }
            // ConsumeResponseCallback receives the continuation, and the coroutine stays suspended
            // until that continuation is resumed.
            billing.consumeAsync(params, ConsumeResponseCallback(cont))
        }.billingResult
}
