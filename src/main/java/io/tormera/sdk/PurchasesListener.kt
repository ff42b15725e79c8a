/*
 * Bridges the billing library's purchases callback to a coroutine. It resumes the given
 * continuation with the billing result and the purchase list wrapped in IapQueryInfo.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CancellableContinuation

internal class PurchasesListener(private val continuation: CancellableContinuation<IapQueryInfo<Purchase>>) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        continuation.resumeIfActive(IapQueryInfo(billingResult, purchases))
    }
}
