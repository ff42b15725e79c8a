/*
 * Describes one ad as read from JSON by Gson, each field under a long key or, for most, a
 * one-letter alternate. Two properties are derived: assetPath reads the mutable asset state, and
 * iconUrl falls back from the target app to the in-app purchase. withInAppPurchase turns the
 * result of a product lookup into one Product variant and returns a new Advertising with it,
 * leaving this one as it was.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality, hashCode and copy cover all thirteen constructor properties,
 * including the mutable isOutdated and asset, so changing either alters the hash of an instance
 * already held in a hash-based set or map.
 */
internal data class Advertising(
    @SerializedName("id", alternate = ["a"]) val id: String,
    @SerializedName("type", alternate = ["b"]) val type: AdvertisingType?,
    @SerializedName("contentType", alternate = ["c"]) val contentType: String,
    @SerializedName("duration", alternate = ["d"]) val duration: Int,
    @SerializedName("source", alternate = ["e"]) val source: AdvertisingSource,
    @SerializedName("tracker", alternate = ["f"]) val tracker: AdTrackerUrls,
    @SerializedName("config", alternate = ["g"]) val config: Metrics,
    @SerializedName("auction", alternate = ["h"]) val auction: AdAuction,
    @SerializedName("targetApp", alternate = ["i"]) val targetApp: AppIdentity?,
    @SerializedName("inAppPurchase") val inAppPurchase: Product?,
    @SerializedName("campaignId", alternate = ["j"]) val campaignId: String?,
    @SerializedName("isOutdated", alternate = ["k"]) var isOutdated: Boolean,
    @SerializedName("asset", alternate = ["l"]) var asset: AdvertisingAsset
) {

    /**
     * mediaType comes from the private constants below: VAST gives "video" and MRAID gives "html".
     * A JSON value matching no constant name leaves type null.
     */
    enum class AdvertisingType(val mediaType: String) {

        @SerializedName("VAST", alternate = ["1"]) VAST(MEDIA_TYPE_VAST),
        @SerializedName("MRAID") MRAID(MEDIA_TYPE_MRAID)

    }

    /**
     * An asset is in one of three states: failed with a message, available at a path, or not
     * present, so a when over it can be exhaustive.
     */
    sealed class AdvertisingAsset {

        class AdvertisingAssetError(val errorMessage: String) : AdvertisingAsset()

        class AdvertisingAssetPath(val assetPath: String) : AdvertisingAsset()

        object AdvertisingAssetNone : AdvertisingAsset()

        companion object

    }

    /**
     * Non-null only for the path state; the error and none states both give null.
     */
    val assetPath: String?
        get() = (asset as? AdvertisingAsset.AdvertisingAssetPath)?.assetPath

    /**
     * The icon shown for the ad: the target app's icon, or the in-app purchase's icon.
     */
    val iconUrl: String?
        get() = targetApp?.iconUrl ?: inAppPurchase?.iconUrl

    /**
     * Depends only on whether a product is attached, not on its variant, so a Loaded product and a
     * BillingInternalError both give 1.
     */
    fun getInAppPurchaseCode(): Int {
        return if (inAppPurchase != null) 1 else 2
    }

    /**
     * Builds a product from the given details and returns a copy that carries it. The iconUrl of any
     * current inAppPurchase is kept, or null if there is none. Any product type other than
     * ProductInfo or ErrorEvent throws IllegalStateException.
     */
    fun withInAppPurchase(originalType: ProductType, product: TypedIdentifier): Advertising {
        val result = when (product) {
            is ProductInfo -> {
                with(product) {
                    // The product's description becomes the subtitle.
                    Product.Loaded(
                        productId = id,
                        type = originalType,
                        iconUrl = inAppPurchase?.iconUrl,
                        name = name,
                        subtitle = description,
                        offers = offers
                    )
                }
            }

            is ErrorEvent -> {
                // Order matters: -37 is tested before isRetryableCode, so that code always yields a
                // MissingProductDetails. All three branches carry errorCode and errorMessage.
                when {
                    product.errorCode == -37 -> {
                        with(product) {
                            Product.MissingProductDetails(
                                productId = id,
                                type = originalType,
                                iconUrl = inAppPurchase?.iconUrl,
                                errorCode = errorCode,
                                errorMessage = errorMessage
                            )
                        }
                    }

                    // Reached only for codes other than -37; isRetryableCode decides between the
                    // connection and internal error variants.
                    isRetryableCode(product.errorCode) -> {
                        with(product) {
                            Product.BillingConnectionError(
                                productId = id,
                                type = originalType,
                                iconUrl = inAppPurchase?.iconUrl,
                                errorCode = errorCode,
                                errorMessage = errorMessage
                            )
                        }
                    }

                    else -> {
                        with(product) {
                            Product.BillingInternalError(
                                productId = id,
                                type = originalType,
                                iconUrl = inAppPurchase?.iconUrl,
                                errorCode = errorCode,
                                errorMessage = errorMessage
                            )
                        }
                    }
                }
            }

            else -> error("No other InAppPurchaseDetails instance possible")
        }

        // copy replaces only inAppPurchase; every other property of the result is the same as this
        // ad's.
        return copy(inAppPurchase = result)
    }

    companion object {

        private const val MEDIA_TYPE_VAST = "video"

        private const val MEDIA_TYPE_MRAID = "html"

    }

}
