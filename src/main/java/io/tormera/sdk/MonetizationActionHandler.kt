/*
 * Runs a reward's in-app purchase off the caller's coroutine. The reward's advertising data
 * becomes a product, and the purchase runs with a listener that stores each analytics event. The
 * outcome returns through a callback.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MonetizationActionHandler(
    private val logger: Logger,
    repository: AdRepository,
    private val purchaseManager: InAppPurchaseManager,
    ioDispatcher: CoroutineDispatcher,
) : BaseMonetizationHandler(
    logger,
    repository,
    ioDispatcher
) {

    override suspend fun onMonetizationAction(
        reward: Reward,
        activity: Activity,
        onResult: (AdResult) -> Unit,
    ) {
        logger.d { "onMonetizationAction - reward = ${reward.id}" }
        // A new scope is launched, so this suspend function returns before the purchase ends; the
        // result arrives only through onResult, called back on ioDispatcher.
        CoroutineScope(ioDispatcher).launch {

            val ad = IapAdController(reward.advertising)
            val product = ad.toProduct(activity)

            val analyticsListener = ActionEventListener(this@MonetizationActionHandler, reward)

            // The purchase itself runs on the purchase manager's own dispatcher, not the
            // handler's.
            val purchaseResult = withContext(purchaseManager.ioDispatcher) {
                io.tormera.sdk.PurchaseCoroutine(
                    purchaseManager = purchaseManager,
                    request = product,
                    listener = analyticsListener,
                    activity = activity
                )()
            }
            logger.d { "onMonetizationAction - result = $purchaseResult, reward = ${reward.id}" }
            onResult(purchaseResult)
        }
    }
}
