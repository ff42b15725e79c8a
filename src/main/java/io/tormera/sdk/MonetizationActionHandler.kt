package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MonetizationActionHandler(
    private val logger: Logger2,
    val repository: AdRepository2,
    private val purchaseManager: InAppPurchaseManager,
    private val ioDispatcher: CoroutineDispatcher,
) : BaseMonetizationHandler(
    logger,
    repository,
    ioDispatcher
) {

    override suspend fun onMonetizationAction(
        reward: AdOpportunity,
        activity: Activity,
        onResult: (AdResult) -> Unit,
    ) {
        logger.d { "onMonetizationAction - reward = ${reward.rewardId}" }
        // Runs in a new scope not tied to the caller, so this returns before the purchase ends and
        // cancelling the caller does not stop it.
        CoroutineScope(ioDispatcher).launch {

            val ad = AdController(reward.advertising)
            val product = ad.toProduct(activity)

            val analyticsListener = ActionEventListener(this@MonetizationActionHandler, reward)

            // The purchase runs on the purchase manager's own dispatcher.
            val purchaseResult = withContext(purchaseManager.ioDispatcher) {
                io.tormera.sdk.PurchaseCoroutine(
                    product = product,
                    eventListener = analyticsListener,
                    activity = activity
                )
            }
            logger.d { "onMonetizationAction - result = $purchaseResult, reward = ${reward.rewardId}" }
            // Called on a thread of ioDispatcher, not on the caller's thread.
            onResult(purchaseResult)
        }
    }
}
