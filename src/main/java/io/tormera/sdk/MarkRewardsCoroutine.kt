/*
 * Flags each reward's install click as tracked, then inserts it into the host repository's state,
 * in list order.
 */
package io.tormera.sdk

internal class MarkRewardsCoroutine(
    private val rewards: List<Reward>,
    private val rewardsHost: BaseMonetizationHandler
) {

    suspend fun markRewards() {
        for (reward in rewards) {
            reward.wasInstallClickTracked = true
            rewardsHost.repository.state.insertEntry(reward)
        }
    }
}
