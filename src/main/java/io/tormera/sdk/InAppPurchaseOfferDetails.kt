/*
 * Describes one offer on a product, with its token, base plan, offer id and pricing phases, read
 * by Gson under these JSON keys.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class InAppPurchaseOfferDetails(
    @SerializedName("offerToken") val offerToken: String?,
    @SerializedName("basePlanId") val basePlanId: String?,
    @SerializedName("offerId") val offerId: String?,
    @SerializedName("pricingPhases") val pricingPhases: List<PriceOffer>,
)
