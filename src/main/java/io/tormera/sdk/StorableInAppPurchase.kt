/*
 * A nullable, Java-visible record of an in-app product: its id, type, icon, load state, optional
 * text and offers, and error details.
 */
package io.tormera.sdk

internal data class StorableInAppPurchase(
    @JvmField val productId: String?,
    @JvmField val type: ProductType?,
    @JvmField val iconUrl: String?,
    @JvmField val state: LoadState?,
    @JvmField val name: String? = null,
    @JvmField val description: String? = null,
    @JvmField val offers: List<InAppPurchaseOfferDetails>? = null,
    @JvmField val errorCode: Int? = null,
    @JvmField val errorMessage: String? = null
)
