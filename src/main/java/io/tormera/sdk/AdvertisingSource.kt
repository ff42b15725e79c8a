/*
 * Holds three strings read by Gson under high, med and low, or their one-letter alternates, and
 * compared by value.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class AdvertisingSource(
    @SerializedName("high", alternate = ["a"]) val high: String,
    @SerializedName("med", alternate = ["b"]) val medium: String,
    @SerializedName("low", alternate = ["c"]) val low: String
) {

    /**
     * Two sources are equal only when all three strings match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertisingSource) return false

        if (high != other.high) return false
        if (medium != other.medium) return false
        if (low != other.low) return false

        return true
    }

    /**
     * Combines the hashes of high, medium and low in that order with factor 31, so equal sources
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = high.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + low.hashCode()
        return result
    }

    /**
     * Labels medium as med, matching its JSON key.
     */
    override fun toString(): String {
        return "AdvertisingSource(" +
            "high=$high, " +
            "med=$medium, " +
            "low=$low" +
            ")"
    }

    companion object

}
