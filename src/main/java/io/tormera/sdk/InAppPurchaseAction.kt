package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles monetization actions by starting in-app purchases.
 */
internal class InAppPurchaseAction(
    logger: Logger,
    repository: AdRepository,
    ad: Ad,
    private val purchaseManager: InAppPurchaseManager,
    private val ioDispatcher: CoroutineDispatcher
) : MonetizationAction(logger, repository, ad) {

    /**
     * Reports to the purchase manager that the given product has been advertised.
     */
    fun onProductAdvertised(product: AdBannerComposer) {
        purchaseManager.onProductAdvertised(product.appName)
    }

    fun dismiss() = purchaseManager.dismiss()

    val ready: Boolean get() = purchaseManager.billingConnection.billingClient?.isReady == true

    override fun launchAppStore(reward: Reward, activity: Activity, completion: (AdResult) -> Unit) {
        // Runs on the IO dispatcher, so completion is invoked off the main thread; callers must
        // switch threads for UI work.
        CoroutineScope(ioDispatcher).launch {
            val item = IapAdController(reward.advertising)
            val product = item.toProduct(activity)
            // Each tracking event raised during the purchase is reported against the ad with no
            // extras.
            val result = purchaseManager.purchase(product, { event: AnalyticEventMeta ->
                repository.getDataSource().trackEvent(event, ad, null, null)
            }, activity)
            completion(result)
        }
    }
}
