package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class BillingConfig2(
    @SerializedName("countryCode")
    val countryCode: String
) {
    /**
     * Prints the name BillingConfig, not BillingConfig2, in logs.
     */
    override fun toString(): String {
        return "BillingConfig(countryCode=$countryCode)"
    }
}
