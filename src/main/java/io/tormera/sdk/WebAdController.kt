package io.tormera.sdk

import android.app.Activity

/**
 * The in-app purchase twin of [AppStoreLauncher]: a banner button press starts the purchase.
 */
internal class WebAdController(
    private val purchaseManager: MonetizationActionHandler2,
    context: BannerAd,
    logger: Logger
) : AdController2(context, logger) {

    override fun showRewardAd(
        activity: Activity,
        action: AdAction,
        completion: (AdResult) -> Unit
    ) {
        purchaseManager.handleOnlineAppStoreClick(activity, action, clickSource, completion)
    }

    // Banners are not driven by the full-screen show callbacks that call these two.
    override fun onRewardReady() {}

    override fun isAdReady(): Boolean = false
}
