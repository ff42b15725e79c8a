/*
 * Adapts the reward DAO to StorableEntryDao, converting between Reward and StorableReward at the
 * boundary. Reads turn every row into a Reward, and filtering by claimed happens in memory after a
 * full load. Inserts and deletes go straight to the DAO, with deletes done by reward id. release
 * clears the table in the background.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores Reward entries in the StorableReward table through the reward DAO.
 */
internal class RewardServiceImpl(
    private val dao: RewardDao,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : StorableEntryDao {

    override suspend fun loadAllEntries(): List<Reward> {
        return dao.getAllRewards().map { it.toReward() }
    }

    /**
     * Loads and converts every row before filtering, so the cost grows with the whole table, not
     * with the matching rows.
     */
    override suspend fun queryEntries(claimed: Boolean): List<Reward> {
        return loadAllEntries().filter { it.claimed == claimed }
    }

    override suspend fun insertEntry(reward: Reward) {
        logger.d { "insertEntry - reward = ${reward.id}" }
        dao.insert(reward.toStorable())
    }

    override suspend fun insertEntries(list: List<Reward>) {
        logger.d { "insertEntries - rewards = ${list.joinToString { it.id }}" }
        // The list becomes a vararg array, so all rows reach the DAO in one insert call; an empty
        // list passes an empty array.
        dao.insert(*list.map { it.toStorable() }.toTypedArray())
    }

    override suspend fun deleteEntry(reward: Reward) {
        logger.d { "deleteEntry - reward = ${reward.id}" }
        dao.deleteByIds(listOf(reward.id))
    }

    override suspend fun removeEntries(list: List<Reward>) {
        logger.d { "removeEntries - rewards = ${list.joinToString { it.id }}" }
        dao.deleteByIds(list.map { it.id })
    }

    override fun release() {
        logger.d("release")
        // release returns before the deletion runs. The scope is not kept, so this launch cannot
        // be cancelled or awaited from here.
        CoroutineScope(ioDispatcher).launch {
            dao.deleteAll()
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

    /**
     * AdType.valueOf throws IllegalArgumentException when the stored name matches no AdType
     * constant, so renaming a constant stops older rows from loading. The stored
     * installClickSource maps back to clickSource.
     */
    private fun StorableReward.toReward() = Reward(
        id = id,
        adType = AdType.valueOf(adType),
        claimed = claimed,
        timestamp = timestamp,
        advertising = advertising,
        adFlowSource = adFlowSource,
        segmentControlState = segmentControlState,
        clickSource = installClickSource,
        wasInstallOpportunityTracked = wasInstallOpportunityTracked,
        wasInstallClickTracked = wasInstallClickTracked,
    )
}
