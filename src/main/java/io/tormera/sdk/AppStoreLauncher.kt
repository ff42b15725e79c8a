package io.tormera.sdk

import android.app.Activity

internal class AppStoreLauncher(
    private val appStoreAction: AppStoreAction,
    context: BannerAd,
    logger: Logger
) : BannerAdController(context, logger) {
    /**
     * completion is never invoked here; the launch gets the click source and an empty callback.
     */
    override fun showRewardAd(
        activity: Activity,
        action: AdAction,
        completion: (AdResult) -> Unit
    ) {
        appStoreAction.handleOnlineAppStoreClick(activity, action, clickSource) { }
    }

    // Banners are not driven by the full-screen show callbacks that call these two.
    override fun onRewardReady() {}

    override fun isAdReady(): Boolean = false
}
