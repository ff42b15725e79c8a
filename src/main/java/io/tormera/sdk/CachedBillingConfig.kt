package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class CachedBillingConfig(
    @SerializedName("countryCode")
    val countryCode: String
) {
    /**
     * Prints the name BillingConfig, not CachedBillingConfig, in logs.
     */
    override fun toString(): String {
        return "BillingConfig(countryCode=$countryCode)"
    }
}
