package io.tormera.sdk

import android.content.Context

/**
 * Only the price needs context; discount maps onto hasFreeTrial.
 */
internal fun InAppPurchaseItem.toProduct(context: Context): Product2 {
    return Product2(
        id = appName,
        name = buttonText,
        description = subtitleResolver(context),
        offers = phases,
        type = discount
    )
}
