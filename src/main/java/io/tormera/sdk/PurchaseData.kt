/*
 * Holds one purchase's token, product, time, status, quantity, optional price details and product
 * type.
 */
package io.tormera.sdk

data class PurchaseData(
    val purchaseToken: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseStatus: Int,
    val quantity: Int,
    val price: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val formattedPrice: Double?,
    val productType: AssetType,
)
