package io.tormera.sdk

import android.content.Context

/**
 * Only the price needs context; discount maps onto hasFreeTrial.
 */
internal fun InAppPurchaseItem.toProduct(context: Context): ProductInfo {
    return ProductInfo(
        id = appName,
        name = buttonText,
        description = subtitleResolver(context),
        offers = phases,
        type = discount
    )
}
