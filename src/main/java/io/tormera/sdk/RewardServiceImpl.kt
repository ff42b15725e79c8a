package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores Reward entries in the StorableReward table through the reward DAO.
 */
internal class RewardServiceImpl(
    private val database: RewardDao,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : StorableEntryDao {

    override suspend fun loadAllEntries(): List<Reward> {
        return database.getAllRewards().map { it.toReward() }
    }

    override suspend fun queryEntries(flag: Boolean): List<Reward> {
        return loadAllEntries().filter { it.claimed == flag }
    }

    override suspend fun insertEntry(reward: Reward) {
        logger.d { "insertEntry - reward = ${reward.id}" }
        database.insert(reward.toStorable())
    }

    override suspend fun insertEntries(list: List<Reward>) {
        logger.d { "insertEntries - rewards = ${list.joinToString { it.id }}" }
        database.insert(*list.map { it.toStorable() }.toTypedArray())
    }

    override suspend fun deleteEntry(reward: Reward) {
        logger.d { "deleteEntry - reward = ${reward.id}" }
        database.deleteByIds(listOf(reward.id))
    }

    override suspend fun removeEntries(list: List<Reward>) {
        logger.d { "removeEntries - rewards = ${list.joinToString { it.id }}" }
        database.deleteByIds(list.map { it.id })
    }

    override fun release() {
        logger.d("release")
        CoroutineScope(ioDispatcher).launch {
            database.deleteAll()
        }
    }

    private fun Reward.toStorable() = StorableReward(
        id,
        adType.name,
        claimed,
        timestamp,
        adFlowSource,
        segmentControlState,
        clickSource,
        wasInstallOpportunityTracked,
        wasInstallClickTracked,
        advertising,
    )

    private fun StorableReward.toReward() = Reward(
        id = a,
        adType = AdType.valueOf(b),
        claimed = c,
        timestamp = d,
        advertising = j,
        adFlowSource = e,
        segmentControlState = f,
        clickSource = g,
        wasInstallOpportunityTracked = h,
        wasInstallClickTracked = i,
    )
}
