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
    @JvmField @PrimaryKey @ColumnInfo(name = "id") val a: String,
    @JvmField @ColumnInfo(name = "adType") val b: String,
    @JvmField @ColumnInfo(name = "claimed") val c: Boolean,
    @JvmField @ColumnInfo(name = "timestamp") val d: Long,
    @JvmField @ColumnInfo(name = "adFlowSource") val e: AdFlowParams,
    @JvmField @ColumnInfo(name = "segmentControlState") val f: SegmentControlState?,
    @JvmField @ColumnInfo(name = "installClickSource") val g: AdFormat?,
    @JvmField @ColumnInfo(name = "wasInstallOpportunityTracked") val h: Boolean,
    @JvmField @ColumnInfo(name = "wasInstallClickTracked") val i: Boolean,
    @JvmField @ColumnInfo(name = "advertising") val j: Advertising,
)
