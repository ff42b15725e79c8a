package io.tormera.sdk.internal.storage.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.tormera.sdk.AdFlowParams
import io.tormera.sdk.AdFormat
import io.tormera.sdk.Advertising
import io.tormera.sdk.SegmentControlState

/**
 * Row of the StorableReward table (schema of migration7To8). adFlowSource and advertising are
 * stored as JSON.
 */
@Entity
internal class StorableReward(
    @JvmField @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @JvmField @ColumnInfo(name = "adType") val adType: String,
    @JvmField @ColumnInfo(name = "claimed") val claimed: Boolean,
    @JvmField @ColumnInfo(name = "timestamp") val timestamp: Long,
    @JvmField @ColumnInfo(name = "adFlowSource") val adFlowSource: AdFlowParams,
    @JvmField @ColumnInfo(name = "segmentControlState") val segmentControlState: SegmentControlState?,
    @JvmField @ColumnInfo(name = "installClickSource") val installClickSource: AdFormat?,
    @JvmField @ColumnInfo(name = "wasInstallOpportunityTracked") val wasInstallOpportunityTracked: Boolean,
    @JvmField @ColumnInfo(name = "wasInstallClickTracked") val wasInstallClickTracked: Boolean,
    @JvmField @ColumnInfo(name = "advertising") val advertising: Advertising,
)
