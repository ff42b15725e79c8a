/*
 * Maps an InAppPurchaseItem to ProductInfo: appName becomes the id, productName the name, phases
 * the offers and productType the type.
 */
package io.tormera.sdk

import android.content.Context

/**
 * Only the description needs context.
 */
internal fun InAppPurchaseItem.toProduct(context: Context): ProductInfo {
    return ProductInfo(
        id = appName,
        name = productName,
        description = subtitleResolver(context),
        offers = phases,
        type = productType
    )
}
