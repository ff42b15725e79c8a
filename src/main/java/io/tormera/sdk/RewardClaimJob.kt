/*
 * Claims rewards through the controller's rewards manager, either all at once or only the last one
 * depending on a config flag. It then keeps only the unclaimed rewards.
 */
package io.tormera.sdk

internal class RewardClaimJob(
    private val store: ChaserController,
    private val rewards: List<Reward>,
) {

    suspend fun run() {
        val combineRewards = store
            .configProvider
            .get()
            ?.claimRewardCombineRewardsEnabled ?: false
        val rewardsManager = store.rewardsManager
        if (combineRewards) {
            rewardsManager.claimRewards(rewards)
        } else {
            // rewards must be non-empty here, since last() throws on an empty list.
            val lastReward = rewards.last()
            rewardsManager.logger.d { "claim - reward = ${lastReward.id}" }
            rewardsManager.claimRewards(listOf(lastReward))
        }

        rewardsManager.updateRewards(rewardsManager.getRewards().filter { !it.claimed })
    }
}
