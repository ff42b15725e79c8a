package io.tormera.sdk

import android.app.Activity

internal class InAppPurchaseFlow(
    private val inAppPurchaseManager: InAppPurchaseAction,
    context: BehaviourContext,
    logger: Logger
) : BasePurchaseFlow(context, logger) {

    /**
     * The manager is told which ad is advertised before the base class registers the callback.
     */
    override fun setEventCallback(completion: (Activity, AdResult) -> Unit) {
        inAppPurchaseManager.onProductAdvertised(presenter)
        super.setEventCallback(completion)
    }

    /**
     * Once the reward is ready, the purchase flow is dismissed.
     */
    override fun onRewardReady() {
        inAppPurchaseManager.dismiss()
    }

    override fun isAdReady(): Boolean = inAppPurchaseManager.ready

    /**
     * On success, monetizationToken and monetizationQuantity must be non-null or this throws;
     * completion gets the result object as it was passed in.
     */
    override fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        inAppPurchaseManager.handleOnlineAppStoreClick(activity, action, clickSource) { result ->
            val transformedResult = when (result) {
                is AdResult.Success -> {
                    val product = TormeraPurchasedProduct(
                        presenter.appName,
                        result.monetizationId,
                        result.monetizationToken!!,
                        result.monetizationQuantity!!
                    )
                    result
                }
                else -> result
            }
            completion.invoke(transformedResult)
        }
    }
}
