/*
 * Receives cache settings from JSON through Gson, and each field stays null when its key is
 * absent. Only maxAds can be read from outside, while the other five are private and appear only
 * in equals, hashCode and toString.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class CacheConfigDTO {

    @SerializedName("max_ads")
    var maxAds: Int? = null
        private set

    @SerializedName("max_size")
    private var maxSize: Int? = null

    @SerializedName("delay_session_start")
    private var delaySessionStart: Int? = null

    @SerializedName("force_fill")
    private var forceFill: Boolean? = null

    @SerializedName("force_refresh")
    private var forceRefresh: Boolean? = null

    @SerializedName("cellular_enabled")
    private var cellularEnabled: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheConfigDTO) return false

        // Each pair is compared null-safely, so two configs both missing a key count as equal on
        // it.
        if (maxAds != other.maxAds) return false
        if (maxSize != other.maxSize) return false
        if (delaySessionStart != other.delaySessionStart) return false
        if (forceFill != other.forceFill) return false
        if (forceRefresh != other.forceRefresh) return false
        if (cellularEnabled != other.cellularEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, so for the Int fields an absent key and 0 hash alike though equals
        // tells them apart; with only maxAds = 2 set, the result is 2 × 31^5 = 57258302.
        var result = maxAds?.hashCode() ?: 0
        result = 31 * result + (maxSize?.hashCode() ?: 0)
        result = 31 * result + (delaySessionStart?.hashCode() ?: 0)
        result = 31 * result + (forceFill?.hashCode() ?: 0)
        result = 31 * result + (forceRefresh?.hashCode() ?: 0)
        result = 31 * result + (cellularEnabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CacheConfigDTO(" +
            "maxAds=$maxAds, " +
            "maxSize=$maxSize, " +
            "delaySessionStart=$delaySessionStart, " +
            "forceFill=$forceFill, " +
            "forceRefresh=$forceRefresh, " +
            "cellularEnabled=$cellularEnabled)"
    }

}
