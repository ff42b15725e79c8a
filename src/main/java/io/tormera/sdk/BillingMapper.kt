/*
 * Converts Play Billing purchases, history records and product details into the SDK's own product,
 * offer and purchase types. buildOffers is the shared step: it flattens a product into an asset
 * type plus a list of offers with pricing phases. The purchase mappers then price a record from
 * the first phase of the first offer. Subscriptions become auto-renewable assets with one offer
 * per subscription offer detail, and every other product becomes a consumable with at most one
 * single-phase offer.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

object BillingMapper {

    @JvmStatic
    fun Purchase.toPurchaseRecord(productDetails: ProductDetails): PurchaseData {
        val productInfo = productDetails.buildOffers()
        // first() throws NoSuchElementException when buildOffers returns no offers, which happens
        // when the product carries no offer details of its kind.
        val firstPricingPhase = productInfo.offers.first().pricingPhases.first()
        return PurchaseData(
            purchaseToken = this.purchaseToken,
            productId = productDetails.productId,
            purchaseTime = this.purchaseTime,
            purchaseStatus = this.purchaseState,
            quantity = this.quantity,
            price = firstPricingPhase.formattedPrice,
            priceAmountMicros = firstPricingPhase.priceMicroseconds,
            priceCurrencyCode = firstPricingPhase.currencyCode,
            formattedPrice = firstPricingPhase.priceMicroseconds / 1_000_000.0,
            productType = productInfo.type,
        )
    }

    @JvmStatic
    fun ProductDetails.buildOffers(): ProductDetailsInfo {
        val type: AssetType
        val offers: List<InAppPurchaseOfferDetails>?
        if (productType == BillingClient.ProductType.SUBS) {
            type = AssetType.AUTO_RENEWABLE
            // A null subscriptionOfferDetails leaves offers null, which becomes an empty list at
            // the return.
            offers = subscriptionOfferDetails?.map {
                it.run {
                    val basePlanId = it.basePlanId
                    val offerId = it.offerId
                    val offerToken: String? = it.offerToken
                    val pricingPhases: List<PriceOffer> =
                        it.pricingPhases.pricingPhaseList.map { phase: PricingPhase ->
                            val formattedPrice = phase.formattedPrice
                            val priceMicroseconds = phase.priceAmountMicros
                            val currencyCode = phase.priceCurrencyCode
                            val recurrenceType =
                                phase.recurrenceMode.toRecurrenceType()
                            val billingPeriodCode = phase.billingPeriod
                            val billingCycleCount = phase.billingCycleCount
                            PriceOffer(
                                formattedPrice = formattedPrice,
                                priceMicroseconds = priceMicroseconds,
                                currencyCode = currencyCode,
                                recurrenceType = recurrenceType,
                                billingCycleCount = billingCycleCount,
                                billingPeriodCode = billingPeriodCode,
                            )
                        }
                    InAppPurchaseOfferDetails(
                        offerToken = offerToken,
                        offerId = offerId,
                        basePlanId = basePlanId,
                        pricingPhases = pricingPhases,
                    )
                }
            }
        } else {
            type = AssetType.CONSUMABLE
            // A one-time offer carries no token, base plan or offer id, only the three price
            // fields.
            offers = oneTimePurchaseOfferDetails?.let {
                listOf(
                    InAppPurchaseOfferDetails(
                        offerToken = null,
                        basePlanId = null,
                        offerId = null,
                        pricingPhases = listOf(
                            PriceOffer(
                                formattedPrice = it.formattedPrice,
                                currencyCode = it.priceCurrencyCode,
                                priceMicroseconds = it.priceAmountMicros,
                            )
                        )
                    )
                )
            }
        }
        return ProductDetailsInfo(type, offers ?: listOf())
    }

    @JvmStatic
    fun ProductDetails.toProductInfo(): ProductInfo {
        // Runs the same flattening the purchase mappers use, so the type and offers shown match
        // what purchases are priced from.
        val offers = buildOffers()
        return ProductInfo(
            id = this.productId,
            name = this.name,
            description = this.description,
            type = offers.type,
            offers = offers.offers,
        )
    }

    private fun Int.toRecurrenceType(): RecurrenceType? =
        RecurrenceType.values().firstOrNull { it.value == this }
}

/**
 * A history record has no state or order id: it counts as purchased, priced by the product's
 * first offer phase.
 */
internal fun PurchaseHistoryRecord.toPurchaseData(productId: String, productDetails: ProductDetails): PurchaseData {
    // Borrows the object's scope to reach its extension; an empty offer list throws here just as
    // in toPurchaseRecord.
    val productInfo = with(BillingMapper) { productDetails.buildOffers() }
    val firstPricingPhase = productInfo.offers.first().pricingPhases.first()
    return PurchaseData(
        purchaseToken = this.purchaseToken,
        productId = productId,
        purchaseTime = this.purchaseTime,
        purchaseStatus = Purchase.PurchaseState.PURCHASED,
        quantity = this.quantity,
        price = firstPricingPhase.formattedPrice,
        priceAmountMicros = firstPricingPhase.priceMicroseconds,
        priceCurrencyCode = firstPricingPhase.currencyCode,
        formattedPrice = firstPricingPhase.priceMicroseconds / 1_000_000.0,
        productType = productInfo.type,
    )
}
