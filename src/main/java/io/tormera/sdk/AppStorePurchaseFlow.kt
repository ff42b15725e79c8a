package io.tormera.sdk

import android.app.Activity

/**
 * Show flow that hands monetization actions over to the app store manager.
 */
class AppStorePurchaseFlow(
    private val appStoreManager: MonetizationActionHandler3,
    context: BehaviourContext,
    logger: Logger
) : BaseAdShow2(context, logger) {

    // The outcome goes through the base class callback; the given completion is not used
    // and the last callback ignores its result.
    override fun show(activity: Activity, action: AdAction, completion: (AdResult) -> Unit) {
        appStoreManager.launch(activity, action, callback) {}
    }

    /**
     * Dismissal and open state come entirely from appStoreManager, so this class keeps no state of
     * its own.
     */
    override fun dismiss() = appStoreManager.dismiss()

    override fun isOpen(): Boolean = appStoreManager.isOpen
}
