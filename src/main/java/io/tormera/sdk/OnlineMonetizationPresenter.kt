/*
 * Stands in for a ShowController whose "ad" is an in-app purchase flow. Readiness, the
 * reward-ready signal and the show action all delegate to the MonetizationActionHandler.
 */
package io.tormera.sdk

import android.app.Activity

internal class OnlineMonetizationPresenter(
    private val inAppPurchaseManager: MonetizationActionHandler,
    context: BehaviourContext,
    logger: Logger
) : ShowController(context, logger) {

    override fun setEventCallback(completion: (Activity, AdResult) -> Unit) {
        // The handler gets purchaseHandler before the base class stores the completion callback.
        inAppPurchaseManager.setPurchaseHandler(purchaseHandler)
        super.setEventCallback(completion)
    }

    override fun onRewardReady() {
        inAppPurchaseManager.onRewardReady()
    }

    override val isAdReady: Boolean get() = inAppPurchaseManager.isAdReady

    override fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        inAppPurchaseManager.onOnlineMonetizationClick(activity, action, placement) {
            logger.d { "onOnlineMonetizationClick - result = $it" }
            // A success must carry a non-null token and quantity, or !! throws before completion
            // runs.
            if (it is AdResult.Success) {
                TormeraPurchasedProduct(
                    purchaseHandler.productId,
                    it.monetizationId,
                    it.monetizationToken!!,
                    it.monetizationQuantity!!
                )
            }
            // Every result, success or failure, reaches the caller.
            completion(it)
        }
    }
}
