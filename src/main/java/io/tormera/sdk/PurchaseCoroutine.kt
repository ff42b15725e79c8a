/*
 * Runs one in-app purchase as a single suspend call that returns an AdResult. invoke uses the
 * manager's inProgress flag to refuse a purchase while another is running, then stores the
 * listener and product on the manager, tracks purchase_initiated and calls launch. Any exception
 * from launch becomes a purchase_failed event and an Error result, and the shared manager state is
 * always cleared afterwards. launch fetches product details, starts the billing flow with the
 * first offer's token, then suspends until the continuation stored on the manager is resumed. A
 * network_error result triggers exactly one relaunch.
 */
package io.tormera.sdk

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlinx.coroutines.suspendCancellableCoroutine

internal class PurchaseCoroutine(
    private val purchaseManager: InAppPurchaseManager,
    private val request: ProductInfo,
    private val listener: (AnalyticEventMeta) -> Unit,
    private val activity: Activity
) {
    suspend operator fun invoke(): AdResult {
        purchaseManager.logger.d {
            "makeInAppPurchase - stated - productId = ${request.id}, productType = ${request.type}"
        }

        // getAndSet is atomic, so only one caller sees false; the early return sits outside the
        // try, so the running purchase keeps its flag and fields.
        if (purchaseManager.inProgress.getAndSet(true)) {
            purchaseManager.logger.d {
                "makeInAppPurchase - error - alredy_in_progress - productId = ${request.id}, productType = ${request.type}"
            }
            return AdResult.Error("alredy_in_progress", "Purchase already in progress")
        }
        // These fields stay set only for the duration of this call; the finally block clears them.
        purchaseManager.eventListener = listener
        purchaseManager.pendingProduct = request

        val data = purchaseManager.buildPurchaseData(request.id, request.type)
        purchaseManager.trackEvent(
            AnalyticEventMeta(
                name = "purchase_initiated",
                payload = data.toPayload(),
                priority = Priority.HIGHEST
            )
        )

        // Catching Exception also catches CancellationException, so a cancelled wait ends here as
        // purchase_exception.
        return try {
            launch()
        } catch (e: Exception) {
            purchaseManager.logger.d {
                "makeInAppPurchase - exception - productId = ${request.id}"
            }
            val message = e.message ?: "Unknown error"
            val failedData = purchaseManager.buildPurchaseData(request.id, request.type)
            purchaseManager.trackEvent(
                AnalyticEventMeta(
                    name = "purchase_failed",
                    payload = failedData.toPayload() + mapOf(
                        "reason" to "purchase_exception",
                        "detailed_reason" to message
                    ),
                    priority = Priority.HIGHEST
                )
            )
            AdResult.Error("purchase_exception", message)
        } finally {
            purchaseManager.eventListener = null
            purchaseManager.pendingProduct = null
            purchaseManager.inProgress.set(false)
        }
    }

    private suspend fun launch(): AdResult {
        val details = purchaseManager.productDetailsRepository.getProductDetails(request)
        if (details != null) {
            // first() throws when offers is empty; invoke's catch turns that into
            // purchase_exception.
            val offerToken = request.offers.first().offerToken
            val launchResult =
                purchaseManager.billingConnection.launchPurchaseFlow(activity, details, offerToken)
            // A rejected launch is mapped straight to a result without suspending.
            if (launchResult.responseCode != BillingResponseCode.OK) {
                return purchaseManager.toPurchaseResult(
                    launchResult.responseCode,
                    launchResult.debugMessage,
                    request.id,
                    request.type
                )
            }

            purchaseManager.logger.d {
                "makeInAppPurchase - success - productId = ${request.id}"
            }
            // Suspends until whoever holds pendingContinuation resumes it; the result is whatever
            // value it is resumed with.
            val result =
                suspendCancellableCoroutine { continuation ->
                    purchaseManager.pendingContinuation = continuation
                }
            // Only one retry: the second wait's result is returned as is, even if it is
            // network_error again.
            if (result is AdResult.Error && result.error == "network_error") {
                purchaseManager.logger.d { "Purchase failed due to $result. Retrying..." }

                val secondLaunchResult =
                    purchaseManager.billingConnection.launchPurchaseFlow(activity, details, offerToken)

                if (secondLaunchResult.responseCode != BillingResponseCode.OK) {
                    return purchaseManager.toPurchaseResult(
                        secondLaunchResult.responseCode,
                        secondLaunchResult.debugMessage,
                        request.id,
                        request.type
                    )
                }
                purchaseManager.logger.d {
                    "makeInAppPurchase - success - productId = ${request.id}"
                }
                return suspendCancellableCoroutine { continuation ->
                    purchaseManager.pendingContinuation = continuation
                }
            }

            return result
        }

        // Reached only when no product details were found.
        purchaseManager.logger.d {
            "makeInAppPurchase - error - productId = ${request.id}, productType = ${request.type}"
        }
        // Looked up by product type, then by id; a miss at either level yields null.
        val error = purchaseManager.cache.data.lastProductFetchBillingResultPerProduct[request.type]?.get(request.id)
        return purchaseManager.toPurchaseResult(
            // Without a cached error: -39 if the billing client is ready, -38 otherwise
            error?.code ?: if (purchaseManager.billingConnection.billingClient?.isReady == true) {
                -39
            } else {
                -38
            },
            error?.message,
            request.id,
            request.type
        )
    }
}
