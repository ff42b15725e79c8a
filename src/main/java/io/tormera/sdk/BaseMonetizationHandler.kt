package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Base of the handlers that run a monetization action (a purchase) for a reward.
 */
internal abstract class BaseMonetizationHandler(
    private val logger: Logger,
    val repository: AdRepository,
    val ioDispatcher: CoroutineDispatcher,
) {
    /** Set once this handler's opportunity impression has been reported. */
    var wasOnlineOpportunityTracked = false

    abstract suspend fun onMonetizationAction(
        reward: Reward,
        activity: Activity,
        onResult: (AdResult) -> Unit,
    )
}
