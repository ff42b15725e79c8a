/*
 * Receives a product reference from JSON through Gson, which fills the fields reflectively despite
 * their private setters.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class InAppPurchaseDTO {

    /**
     * lateinit with no default: if the JSON lacks this key, reading it, including from equals,
     * hashCode or toString, throws UninitializedPropertyAccessException.
     */
    @SerializedName("product_id")
    lateinit var productId: String
        private set

    /**
     * Read from either pg_product_type or product_type.
     */
    @SerializedName("pg_product_type", alternate = ["product_type"])
    lateinit var productType: String
        private set

    /**
     * Optional; null when the icon key is absent, and hashed as 0.
     */
    @SerializedName("icon")
    var iconUrl: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InAppPurchaseDTO) return false

        if (productId != other.productId) return false
        if (productType != other.productType) return false
        if (iconUrl != other.iconUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InAppPurchaseDTO(" +
            "productId=$productId, " +
            "productType=$productType, " +
            "iconUrl=$iconUrl" +
            ")"
    }

}
