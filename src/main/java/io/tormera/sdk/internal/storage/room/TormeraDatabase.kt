/*
 * Declares the Room database over four entity tables; Room generates its implementation, including
 * each abstract accessor that hands out a DAO.
 */
package io.tormera.sdk.internal.storage.room

import androidx.room.Database
import androidx.room.RoomDatabase
import io.tormera.sdk.RewardDao
import io.tormera.sdk.AdvertisingEventDaoBase
import io.tormera.sdk.AdvertisingStorage
import io.tormera.sdk.AnalyticEventStore
import io.tormera.sdk.internal.storage.database.StorableAdvertising
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import io.tormera.sdk.internal.storage.database.StorableReward

/**
 * Changing any listed entity's schema requires raising version 8, since Room validates the stored
 * schema against this number on open.
 */
@Database(
    entities = [StorableAdvertising::class, StorableAdvertisingEvent::class, StorableAnalyticEvent::class, StorableReward::class],
    version = 8,
)
internal abstract class TormeraDatabase : RoomDatabase() {

    abstract fun advertisingDao(): AdvertisingStorage
    abstract fun advertisingEventDao(): AdvertisingEventDaoBase
    abstract fun analyticEventDao(): AnalyticEventStore
    abstract fun rewardDao(): RewardDao

}
