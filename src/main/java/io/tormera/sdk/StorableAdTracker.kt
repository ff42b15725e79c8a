package io.tormera.sdk

import androidx.room.ColumnInfo

/**
 * Stored tracker URLs of an ad, one array per tracked moment. Each array is one JSON column
 * (StringArrayConverter) named after the AdEvent it is sent for.
 */
internal class StorableAdTracker(
    @JvmField @ColumnInfo(name = "videoStart") val start: Array<String>,
    @JvmField @ColumnInfo(name = "video1stQuartile") val first: Array<String>,
    @JvmField @ColumnInfo(name = "videoMidpoint") val mid: Array<String>,
    @JvmField @ColumnInfo(name = "video3rdQuartile") val third: Array<String>,
    @JvmField @ColumnInfo(name = "videoEnd") val complete: Array<String>,
    @JvmField @ColumnInfo(name = "impression") val resume: Array<String>,
    @JvmField @ColumnInfo(name = "skip") val skip: Array<String>,
    @JvmField @ColumnInfo(name = "rewardImpression") val pause: Array<String>,
    @JvmField @ColumnInfo(name = "adReward") val close: Array<String>,
    @JvmField @ColumnInfo(name = "rewardClick") val click: Array<String>,
)

/**
 * Stored asset state of an ad: isNone for an ad without asset, assetPath for a downloaded one.
 */
internal class Asset(
    @JvmField @ColumnInfo(name = "isMissing") val isNone: Boolean = false,
    @JvmField val contentPath: String? = null,
    @JvmField val assetPath: String? = null,
)
