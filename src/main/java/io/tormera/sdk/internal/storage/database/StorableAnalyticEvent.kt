package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.tormera.sdk.Priority

/**
 * Row of the StorableAnalyticEvent table; params is the JSON payload and priority is stored by
 * name.
 */
@Entity
internal class StorableAnalyticEvent(
    @JvmField @PrimaryKey val id: String,
    @JvmField val eventName: String,
    @JvmField val timestamp: Long,
    @JvmField val sessionId: String,
    @JvmField val cookieId: String?,
    @JvmField val params: String,
    @JvmField val priority: Priority,
)
