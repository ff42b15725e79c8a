package io.tormera.sdk

/**
 * Every field is nullable; name, description, offers and error details default to null when
 * omitted.
 */
internal data class StorableInAppPurchase(
    val productId: String?,
    val type: ProductType?,
    val iconUrl: String?,
    val state: LoadState?,
    val name: String? = null,
    val description: String? = null,
    val offers: List<Offer>? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null
)
