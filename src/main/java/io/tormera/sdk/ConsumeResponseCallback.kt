/*
 * Bridges a Play Billing consume callback to a coroutine by resuming the given continuation with
 * the BillingResult and the purchase token.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import kotlinx.coroutines.CancellableContinuation

internal class ConsumeResponseCallback(
    private val continuation: CancellableContinuation<IapQueryInfoSingle<String>>
) : ConsumeResponseListener {

    override fun onConsumeResponse(result: BillingResult, token: String) {
        continuation.resumeIfActive(IapQueryInfoSingle(result , token))
    }
}
