package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MonetizationActionHandler3(
    private val logger: Logger3,
    repository: AdRepository2,
    ad: Ad,
    private val appStore: AdShowLauncher,
    private val mainDispatcher: CoroutineDispatcher
) : MonetizationAction(logger, repository, ad) {

    override fun launchAppStore(
        reward: AdOpportunity,
        activity: Activity,
        completion: (AdResult) -> Unit,
    ) {
        "onMonetizationAction - reward = ${reward.rewardId}" debug logger
        // Each call creates a new scope on the main dispatcher that nothing here cancels. The
        // launch therefore runs on even after this method returns.
        CoroutineScope(mainDispatcher).launch {
            appStore.launch(
                RewardAdImpl(reward.rewardId, reward.advertising),
                activity,
                object : Dismissible {
                    override fun onSuccess() {
                        completion(AdResult.Success())
                    }

                    override fun onError(error: String) {
                        // The error text is forwarded with an empty second argument.
                        completion(AdResult.Error(error, ""))
                    }
                }
            )
        }
    }
}
