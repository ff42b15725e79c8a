/*
 * Opens the app store page for a rewarded ad through AdShowLauncher and passes the outcome to a
 * completion supplied by the caller. launchAppStore wraps the reward's id and advertising in a
 * RewardAdImpl, and only the launcher's success callback sets isOpen. The dismiss method clears
 * that flag.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppStoreAction(
    logger: Logger,
    repository: AdRepository,
    ad: Ad,
    private val appStore: AdShowLauncher,
    private val mainDispatcher: CoroutineDispatcher
) : MonetizationAction(logger, repository, ad) {

    /** Set once the store page was opened for this ad, cleared by [dismiss]. */
    var isOpen = false
        private set

    fun dismiss() {
        isOpen = false
    }

    override fun launchAppStore(
        reward: Reward,
        activity: Activity,
        completion: (AdResult) -> Unit,
    ) {
        "onMonetizationAction - reward = ${reward.id}" debug logger
        // The launch runs asynchronously on mainDispatcher. launchAppStore returns before the
        // store callback fires, and completion runs later.
        CoroutineScope(mainDispatcher).launch {
            appStore.launch(
                RewardAdImpl(reward.id, reward.advertising),
                activity,
                object : StoreLaunchCallback {
                    override fun onSuccess() {
                        isOpen = true
                        completion(AdResult.Success())
                    }

                    override fun onError(error: String) {
                        completion(AdResult.Error(error, ""))
                    }
                }
            )
        }
    }
}
