/*
 * Confirms Play Billing purchases by acknowledging them and, for consumables, also consuming them,
 * moving each through the states INITIAL, ACKNOWLEDGED and DONE. Both entry points,
 * retryPendingConfirmations and confirmPurchase(product), hand off to
 * confirmPurchase(ConfirmPurchase), which claims the purchase token in pendingTokens under the
 * mutex. The caller releases that claim whenever the result is non-null. Each state change is
 * written back to the cache as a copy, and a later pass skips steps that the stored state marks as
 * done. A failure records analytics and removes the item from the cache, while a confirmed
 * consumable makes the listener dismiss.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class PurchaseConfirmer(
    val cache: PurchaseCache,
    val client: BillingManager,
    val analytics: AdFlowStorage,
    val listener: Dismissable,
    val ioDispatcher: CoroutineDispatcher,
    val logger: Logger
) {
    /**
     * Tokens currently being confirmed, guarded by mutex, so that only one coroutine works on a
     * given token at a time.
     */
    val pendingTokens = mutableSetOf<String>()
    val mutex = Mutex()

    suspend fun retryPendingConfirmations() {
        val storedPurchases = cache.data.nonConfirmedPurchases
        if (storedPurchases.isEmpty()) return
        logger.d("retryPurchaseConfirmation - size = ${storedPurchases.size}")
        val purchases = storedPurchases.values
        val confirmed = mutableListOf<ConfirmPurchase>()
        for (purchase in purchases) {
            val isConfirmed = confirmPurchase(purchase)
            // A null result means another caller already holds this token, so its claim must not
            // be released here, whereas true and false both mean this call claimed it.
            if (isConfirmed != null) {
                mutex.withLock {
                    val purchaseToken = purchase.purchaseToken
                    pendingTokens.remove(purchaseToken)
                }
            }
            // Only true counts as newly confirmed; false covers both an already-DONE entry and a
            // failed step, and neither triggers a dismiss.
            if (isConfirmed == true) confirmed.add(purchase)
        }

        notifyIfConsumable(confirmed)

    }


    suspend fun confirmPurchase(product: TormeraPurchasedProduct) {
        val productId = product.id
        val purchaseToken = product.purchaseToken ?: run {
            logger.d("confirmPurchase - productId = $productId, purchase token is null")
            val data = buildEventDataFor(productId, null)
            analytics.trackEvent(AnalyticEventMeta.PurchaseFailed(
                data = data,
                purchaseToken = "",
                reason = "missing_purchase_token",
                detailedReason = "",
            ))
            return
        }

        // An unknown token starts a fresh INITIAL entry stored in the cache, and the product id
        // must be present in manifestPurchaseProductInfo, or the !! throws.
        val purchase = cache.data.nonConfirmedPurchases[purchaseToken] ?: run {
            val productType = cache.data.manifestPurchaseProductInfo[productId]!!
            ConfirmPurchase(productId, productType, purchaseToken, AcknowledgementState.INITIAL)
                .also { cache.addItem(it.copy()) }

        }

        val confirmed = confirmPurchase(purchase)
        if (confirmed == null) {
            notifyIfConsumable(emptyList())
            return
        }

        mutex.withLock { pendingTokens.remove(purchaseToken) }
        notifyIfConsumable(if (confirmed) listOf(purchase) else emptyList())
    }

    /**
     * Returns null if the token is already claimed, false if the purchase was already DONE or a
     * step failed, and true once it reaches DONE in this call.
     */
    suspend fun confirmPurchase(purchase: ConfirmPurchase): Boolean? {
        val purchaseToken = purchase.purchaseToken

        mutex.withLock {
            if (purchaseToken in pendingTokens) {
                logger.d("confirmPurchase - already in progress, $purchase")
                return null
            }
            pendingTokens.add(purchaseToken)
        }

        logger.d("confirmPurchase - confirmPurchase = $purchase")

        // Already consumed/acked, nothing to do
        if (purchase.state == AcknowledgementState.DONE) {
            logger.d("confirmPurchase - already confirmed")
            return false
        }

        // Step 1: Acknowledge if needed
        var response: BillingResult? = null
        if (purchase.state == AcknowledgementState.INITIAL) {
            // Up to five attempts, with delays starting at 1000 ms and capped at 10000 ms, running
            // the billing call on ioDispatcher.
            response = RetryExecutor.retry(logger,
                maxAttempts = 5,
                initialDelayMillis = 1000,
                maxDelayMillis = 10000,
                block = { withContext(ioDispatcher) { AcknowledgePurchaseLambda(this@PurchaseConfirmer, purchaseToken)() } }
            )

            // A null response here means the retries produced no result, and handleConfirmFailure
            // then returns early, so the cached entry stays in place for a later retry.
            if (response == null || response.responseCode != BillingClient.BillingResponseCode.OK) {
                handleConfirmFailure(purchase, response)
                return false
            }

            // For consumables: after successful acknowledging, mark as Acknowledged (not Done)
            // For non-consumables: acknowledging completes the purchase
            purchase.state = if (purchase.type == ProductType.CONSUMABLE) {
                AcknowledgementState.ACKNOWLEDGED
            } else {
                AcknowledgementState.DONE
            }
            cache.addItem(purchase.copy())
        }

        // Step 2: Consume if consumable and not yet done
        if (purchase.state != AcknowledgementState.DONE) {
            response = RetryExecutor.retry(logger,
                maxAttempts = 5,
                initialDelayMillis = 1000,
                maxDelayMillis = 10000,
                block = { withContext(ioDispatcher) { ConsumePurchaseAction(client, purchaseToken)() } }
            )
            if (response == null || response.responseCode != BillingClient.BillingResponseCode.OK) {
                handleConfirmFailure(purchase, response)
               return false
            }

            purchase.state = AcknowledgementState.DONE
            cache.addItem(purchase.copy())
        }

        logger.i("confirmPurchase - purchase confirmed")
        analytics.trackEvent(AnalyticEventMeta.PurchaseConfirmed(
            buildEventData(purchase),
            purchaseToken,
        ))
        return true
    }

    suspend fun handleConfirmFailure(purchase: ConfirmPurchase, response: BillingResult?) {
        if (response == null) return
        logger.d("handleConfirmFailure ${purchase.productId} with value ${response.responseCodeName()}, ${response}")
        val purchaseToken = purchase.purchaseToken
        analytics.trackEvent(AnalyticEventMeta.PurchaseFailed(
            buildEventData(purchase),
            purchaseToken,
            response.responseCodeName(),
            response.debugMessage
        ))
        // Dropping the entry means a later retryPendingConfirmations pass will not try this
        // purchase again.
        cache.removeItem(purchase)
    }

    fun buildEventData(purchase: ConfirmPurchase) =
        buildEventDataFor(purchase.productId, purchase.type)

    fun buildEventDataFor(
        productId: String,
        type: ProductType?
    ): AnalyticEventMeta.PurchaseEvents.PurchaseAnalyticData {
        // A purchase counts as the first one when there is no history of past product ids, whether
        // that list is null or empty.
        val isFirstPurchase = cache.data.pastPurchaseProductIds.isNullOrEmpty()
        return AnalyticEventMeta.PurchaseEvents.PurchaseAnalyticData(
            productId = productId,
            type = type?.toBillingType,
            isDuringAd = false,
            wasAdvertised = null,
            isFirstTime = isFirstPurchase,
            isHistoric = false
        )
    }

    fun notifyIfConsumable(list: List<ConfirmPurchase>) {
        if (list.any { it.type == ProductType.CONSUMABLE }) {
            listener.dismiss()
        }
    }
}
