package io.tormera.sdk

import android.content.Context

/**
 * Only the price needs context; discount maps onto hasFreeTrial.
 */
fun InAppPurchaseItem.toProduct(context: Context): Product {
    return Product(
        id = id,
        title = title,
        formattedPrice = priceSubtitle(context),
        localizedTerms = phases,
        hasFreeTrial = discount
    )
}
