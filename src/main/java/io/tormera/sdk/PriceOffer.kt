/*
 * A price offer whose fields Gson maps from JSON keys of the same names. recurrenceType,
 * billingCycleCount and billingPeriodCode may be null.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class PriceOffer(
    @SerializedName("formattedPrice") val formattedPrice: String,
    @SerializedName("priceMicroseconds") val priceMicroseconds: Long,
    @SerializedName("currencyCode") val currencyCode: String,
    @SerializedName("recurrenceType") val recurrenceType: RecurrenceType? = null,
    @SerializedName("billingCycleCount") val billingCycleCount: Int? = null,
    @SerializedName("billingPeriodCode") val billingPeriodCode: String? = null,
)
