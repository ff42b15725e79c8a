package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase
import io.tormera.sdk.AdBase
import io.tormera.sdk.AdvertisingEventDaoBase
import io.tormera.sdk.AdvertisingStorageBase
import io.tormera.sdk.AnalyticEventBase

/**
 * Room generates the implementation; each abstract getter returns a DAO backed by this database.
 */
internal abstract class TormeraDatabase : RoomDatabase() {

    abstract fun getPageDao(): AdvertisingStorageBase
    abstract fun getSettingsDao(): AdvertisingEventDaoBase
    abstract fun getEventDao(): AnalyticEventBase
    abstract fun getAdDao(): AdBase

}
