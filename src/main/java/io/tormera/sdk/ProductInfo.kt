/*
 * A Gson-mapped product record with a name, an optional description and offers.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

class ProductInfo(
    id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("offers") val offers: List<InAppPurchaseOfferDetails>,
    type: AssetType,
) : TypedIdentifier(id, type) {
    /**
     * Builds a JSON-shaped string by interpolation; the offers follow the last field through their
     * own toString, with no key.
     */
    override fun toString(): String =
        """{"id":"$id","type":"$type","name":"$name","description":"$description",$offers}"""
}
