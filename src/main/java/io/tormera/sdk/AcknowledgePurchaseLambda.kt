/*
 * Acknowledges one purchase token through the billing client held by the confirmer's client. It
 * suspends until AcknowledgeResponseListener resumes the coroutine with the BillingResult.
 */
package io.tormera.sdk

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AcknowledgePurchaseLambda(
    private val store: PurchaseConfirmer,
    private val purchaseToken: String
) {
    suspend operator fun invoke(): BillingResult {
        return suspendCancellableCoroutine { continuation ->
            val outer = store.client
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            // A null billingClient resumes through resumeWithNotInitialized, so the coroutine is
            // not left suspended with no listener registered.
            outer.billingClient?.let {
                it.acknowledgePurchase(params, AcknowledgeResponseListener(continuation))
            } ?: continuation.resumeWithNotInitialized()
        }
    }
}
