package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableReward

/**
 * Storage of StorableReward rows; rewards are read newest first.
 */
internal abstract class RewardDao : BaseStorage<StorableReward>() {

    abstract suspend fun getAllRewards(): List<StorableReward>
}
