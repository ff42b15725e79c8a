/*
 * Wraps the callback-based Play Billing queries for purchase history and product details as
 * suspend functions. Each method suspends with suspendCancellableCoroutine and starts the async
 * BillingClient query. From the callback it logs the result, then resumes the caller with an
 * IapQueryInfo that pairs the BillingResult with the returned list.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import kotlinx.coroutines.suspendCancellableCoroutine

internal class BillingQueryClient(
    private val billingClient: BillingClient,
    private val logger: Logger
) : BillingQuery {

    override suspend fun queryPurchaseHistory(
        type: AssetType
    ): IapQueryInfo<PurchaseHistoryRecord> = suspendCancellableCoroutine { continuation ->
        "[v7] getPurchaseHistory - $type"  debug logger
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(type.toBillingTypeString()).build()) { result, list ->
            "[v7] getPurchaseHistory, result= $result"  debug logger
            "[v7] getPurchaseHistory, history= $list "  debug logger

            // A null history list becomes an empty list, so callers always receive a list even
            // when the query returns none.
            continuation.resumeIfActive(IapQueryInfo(result , list ?: emptyList()))
        }
    }

    override suspend fun queryProductDetails(
        items: List<TypedIdentifier>,
        params: QueryProductDetailsParams
    ): IapQueryInfo<ProductDetails> = suspendCancellableCoroutine { continuation ->
        billingClient.queryProductDetailsAsync(params) { result, list ->
            logger.d("[v7] getProductDetails, result= $result")
            logger.d("[v7] getProductDetails, details= $list")
            // The details list is handed on as delivered, without the empty-list fallback used for
            // purchase history.
            continuation.resumeIfActive(IapQueryInfo(result , list))
        }
    }
}
