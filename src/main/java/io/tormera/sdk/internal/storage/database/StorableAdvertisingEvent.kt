package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the StorableAdvertisingEvent table: one tracker URL to call for an ad event.
 */
@Entity
internal class StorableAdvertisingEvent(
    @JvmField @PrimaryKey val id: String,
    @JvmField val adId: String?,
    @JvmField val timestamp: Long,
    @JvmField val eventType: String?,
    @JvmField val tracker: String?,
    @JvmField val payload: String?,
    @JvmField val sessionId: String?,
    @JvmField val cookieId: String?,
)
