/*
 * Pairs an AssetType with its list of in-app purchase offers.
 */
package io.tormera.sdk

class ProductDetailsInfo(
    val type: AssetType,
    val offers: List<InAppPurchaseOfferDetails>,
)
