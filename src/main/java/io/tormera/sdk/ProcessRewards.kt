package io.tormera.sdk

import kotlinx.coroutines.withContext

internal suspend fun ChaserController.processRewards(rewards: List<Reward>) {
    // Runs the auto-hide action, if one is set, before the claim job runs on ioDispatcher.
    autoHideRunnable?.run()

    withContext(ioDispatcher) {
        RewardClaimJob(this@processRewards, rewards).run()
    }
}
