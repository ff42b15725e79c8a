package io.tormera.sdk.internal.storage.database

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.tormera.sdk.Asset
import io.tormera.sdk.StorableAdTracker
import io.tormera.sdk.StorableAdAuction
import io.tormera.sdk.StorableAdConfig
import io.tormera.sdk.StorableAdSource
import io.tormera.sdk.StorableInAppPurchase
import io.tormera.sdk.StorableTargetApp

/**
 * Row of the StorableAdvertising table; each embedded object is stored as columns prefixed with
 * its field name.
 */
@Entity
internal class StorableAdvertising(
    @JvmField @PrimaryKey val id: String,
    @JvmField val type: String,
    @JvmField val contentType: String,
    @JvmField val duration: Int,
    @JvmField @Embedded(prefix = "source") val source: StorableAdSource?,
    @JvmField @Embedded(prefix = "tracker") val tracker: StorableAdTracker?,
    @JvmField @Embedded(prefix = "config") val config: StorableAdConfig?,
    @JvmField @Embedded(prefix = "auction") val auction: StorableAdAuction?,
    @JvmField @Embedded(prefix = "targetApp") val targetApp: StorableTargetApp?,
    @JvmField @Embedded(prefix = "inAppPurchase") val inAppPurchase: StorableInAppPurchase?,
    @JvmField @Embedded(prefix = "asset") val asset: Asset?,
    @JvmField val campaignId: String?,
    @JvmField val isOutdated: Boolean,
)
