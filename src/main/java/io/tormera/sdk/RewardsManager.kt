package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the stored rewards (repository.state): a reward is saved when an ad starts earning it,
 * removed when the show ends normally, and marked claimed when it is given out later. rewards holds
 * the stored rewards still waiting to be claimed. Images of rewards that are claimed or removed
 * leave the image cache through cacheManager.
 */
internal class RewardsManager(
    private val repository: AdRepository,
    private val cacheManager: ItemDao,
    val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {

    private val pending = MutableStateFlow<List<Reward>>(emptyList())

    val rewards: StateFlow<List<Reward>> = pending

    private var scope: CoroutineScope? = null

    /**
     * Loads the rewards left unclaimed by earlier runs.
     */
    fun start() {
        logger.d("start")
        val startScope = scope ?: CoroutineScope(SupervisorJob() + ioDispatcher).also { scope = it }
        startScope.launch {
            pending.value = repository.state.queryEntries(false)
        }
    }

    fun stop() {
        logger.d("stop")
        scope?.cancel()
        scope = null
    }

    suspend fun add(reward: Reward) = saveReward(reward)

    suspend fun remove(reward: Reward) = removeReward(reward)

    suspend fun saveReward(reward: Reward) {
        logger.d { "saveReward - reward = ${reward.id}" }
        repository.state.insertEntry(reward)
    }

    suspend fun removeReward(reward: Reward) {
        logger.d { "removeReward - reward = ${reward.id}" }
        repository.state.deleteEntry(reward)
        cacheManager.removeItems(listOf(reward))
    }

    suspend fun update(reward: Reward) {
        logger.d { "update - reward = ${reward.id}" }
        repository.state.insertEntry(reward)
    }

    /**
     * Marks the rewards claimed and stores them so.
     */
    suspend fun claimRewards(rewards: List<Reward>) {
        logger.d { "claimRewards - rewards = ${rewards.joinToString { it.id }}" }
        rewards.forEach { it.claimed = true }
        repository.state.insertEntries(rewards)
        cacheManager.removeItems(rewards)
    }

    suspend fun getRewards(): List<Reward> = repository.state.loadAllEntries()

    /**
     * Makes rewards the stored rewards: every other stored reward is deleted.
     */
    suspend fun updateRewards(rewards: List<Reward>) {
        logger.d { "updateRewards - rewards = ${rewards.joinToString { it.id }}" }
        val ids = rewards.map { it.id }
        repository.state.removeEntries(repository.state.loadAllEntries().filter { it.id !in ids })
        pending.value = rewards
    }
}
