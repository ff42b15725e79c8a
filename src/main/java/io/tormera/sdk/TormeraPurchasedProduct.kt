/*
 * Purchase record: product id, quantity, and an optional order id and token.
 */
package io.tormera.sdk

data class TormeraPurchasedProduct(
    val id: String,
    val orderID: String?,
    val purchaseToken: String?,
    val quantity: Int,
)
