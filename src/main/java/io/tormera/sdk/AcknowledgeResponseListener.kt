/*
 * Bridges the billing client's acknowledge-purchase callback into a suspended coroutine, handing
 * the received BillingResult to the waiting continuation unchanged.
 */
package io.tormera.sdk

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CancellableContinuation

internal class AcknowledgeResponseListener(
    private val continuation: CancellableContinuation<BillingResult>,
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        continuation.resumeIfActive(billingResult)
    }
}
