package io.tormera.sdk

import android.app.Activity

/**
 * Interstitial controller: the ad's click-through runs its monetization action, the store page
 * or the purchase.
 */
internal class InterstitialShowController(
    private val monetizationAction: MonetizationAction,
    context: BehaviourContext,
    logger: Logger
) : ShowController(context, logger) {

    override fun onRewardReady() {
        monetizationAction.trackOnlineAppStoreOpportunity()
    }

    override fun isAdReady(): Boolean = false

    override fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        monetizationAction.handleOnlineAppStoreClick(activity, action, clickSource, completion)
    }
}
