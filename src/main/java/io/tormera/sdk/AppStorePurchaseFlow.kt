package io.tormera.sdk

import android.app.Activity

/**
 * Show flow that hands monetization actions over to the app store manager.
 */
internal class AppStorePurchaseFlow(
    private val appStoreAction: AppStoreAction,
    context: BehaviourContext,
    logger: Logger
) : BasePurchaseFlow(context, logger) {

    // The outcome goes through the base class callback; the given completion is not used
    // and the last callback ignores its result.
    override fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        appStoreAction.handleOnlineAppStoreClick(activity, action, clickSource) {}
    }

    /**
     * Dismissal and open state come entirely from appStoreAction, so this class keeps no state of
     * its own.
     */
    override fun dismiss() = appStoreAction.dismiss()

    override fun isAdReady(): Boolean = appStoreAction.isOpen

    override fun onRewardReady() = appStoreAction.trackOnlineAppStoreOpportunity()
}
