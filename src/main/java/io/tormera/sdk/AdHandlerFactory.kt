/*
 * Maps an ad to the object that runs or draws it, based on the payload it carries, and checks for
 * an in-app purchase before a target app.
 */
package io.tormera.sdk

internal object AdHandlerFactory {
    fun Reward.toHandler(): AdHandler = if (advertising.inAppPurchase != null) {
        IapAdController(advertising)
    } else if (advertising.targetApp != null) {
        RewardAdImpl(id, advertising)
    } else {
        throw IllegalStateException()
    }

    fun Advertising.toBannerComposer(): AdBannerComposer =
        if (inAppPurchase != null) {
            EndScreenBuyButton(this)
        } else if (targetApp != null) {
            TargetAppBannerComposer(this)
        } else {
            throw IllegalStateException()
        }
}
