package io.tormera.sdk

internal class RewardClaimJob(
    private val store: ChaserController,
    private val rewards: List<Reward>,
) {

    suspend fun run() {
        // Missing client state counts as combining disabled.
        val combineRewards = store
            .configProvider
            .get()
            ?.claimRewardCombineRewardsEnabled ?: false
        val rewardsManager = store.rewardsManager
        if (combineRewards) {
            store.rewardsManager.claimRewards(rewards)
        } else {
            // Without combining, only the last reward is claimed; an empty list throws here.
            val lastReward = rewards.last()
            rewardsManager.logger.d { "claim - reward = ${lastReward.id}" }
            rewardsManager.claimRewards(listOf(lastReward))
        }

        rewardsManager.apply {
            val rewardList = getRewards()
            val filtered = rewardList.filter { !it.claimed }
            updateRewards(filtered)
        }
    }
}
