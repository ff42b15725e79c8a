/*
 * Adapts an in-app purchase action to the base purchase flow. Readiness and dismissal are
 * delegated to the action. Showing a reward ad goes through the action's app store click handler,
 * and its result is passed on to the completion.
 */
package io.tormera.sdk

import android.app.Activity

internal class InAppPurchaseFlow(
    private val purchaseAction: InAppPurchaseAction,
    context: BehaviourContext,
    logger: Logger
) : BasePurchaseFlow(context, logger) {

    /**
     * The purchase action is told which ad is advertised before the base class registers the callback.
     */
    override fun setEventCallback(completion: (Activity, AdResult) -> Unit) {
        purchaseAction.onProductAdvertised(presenter)
        super.setEventCallback(completion)
    }

    override fun onRewardReady() {
        purchaseAction.dismiss()
    }

    override fun isAdReady(): Boolean = purchaseAction.ready

    override fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        purchaseAction.handleOnlineAppStoreClick(activity, action, clickSource) { result ->
            val transformedResult = when (result) {
                is AdResult.Success -> {
                    // On success the token and quantity must be non-null; a null in either throws
                    // NullPointerException before completion is called.
                    val product = TormeraPurchasedProduct(
                        presenter.appName,
                        result.monetizationId,
                        result.monetizationToken!!,
                        result.monetizationQuantity!!
                    )
                    // The success result is passed on unchanged.
                    result
                }
                else -> result
            }
            completion.invoke(transformedResult)
        }
    }
}
