package io.tormera.sdk

import com.android.billingclient.api.AcknowledgePurchaseParams
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AcknowledgePurchaseLambda(
    private val store: PurchaseConfirmer,
    private val purchaseToken: String
) {
    suspend operator fun invoke() {
        return suspendCancellableCoroutine { continuation ->
            val outer = store.getClient()
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            // If getBillingClient() returns null, notifyClientUnavailable takes the continuation
            // in place of the acknowledge listener.
            outer.getBillingClient()?.let {
                it.acknowledgePurchase(params, AcknowledgeResponseListener(continuation))
            } ?: notifyClientUnavailable(continuation)
        }
    }
}
