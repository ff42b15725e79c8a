package io.tormera.sdk

import android.app.Activity

/**
 * The in-app purchase twin of [AppStoreLauncher]: a banner button press starts the purchase.
 */
internal class WebAdController(
    private val purchaseAction: InAppPurchaseAction,
    context: BannerAd,
    logger: Logger
) : BannerAdController(context, logger) {

    override fun showRewardAd(
        activity: Activity,
        action: AdAction,
        completion: (AdResult) -> Unit
    ) {
        purchaseAction.handleOnlineAppStoreClick(activity, action, clickSource, completion)
    }

    // Banners are not driven by the full-screen show callbacks that call these two.
    override fun onRewardReady() {}

    override fun isAdReady(): Boolean = false
}
