/*
 * Sealed set of product load outcomes. `Loaded` carries the display name, subtitle and offers, and
 * `NotLoaded` carries only the base fields. `Invalid` holds optional error details and is open, so
 * it can be created directly or through its three billing-failure subclasses.
 */
package io.tormera.sdk

/**
 * In-App Purchase (IAP) product information
 * */
internal sealed class Product(
    internal val productId: String,
    internal val type: ProductType,
    internal val iconUrl: String?
) {
    /**
     * errorCode is nullable here, but the three error subclasses require a non-null Int.
     */
    open class Invalid(
        productId: String,
        type: ProductType,
        iconUrl: String?,
        internal val errorCode: Int?,
        internal val errorMessage: String?,
    ) : Product(productId, type, iconUrl)

    /**
     * Requires a non-null code at construction, but reading it back through `Invalid` still gives
     * `Int?`.
     */
    internal class BillingConnectionError(productId: String, type: ProductType, iconUrl: String?, errorCode: Int, errorMessage: String?):
        Invalid(productId, type, iconUrl, errorCode, errorMessage)

    internal class BillingInternalError(productId: String, type: ProductType, iconUrl: String?, errorCode: Int, errorMessage: String?):
        Invalid(productId, type, iconUrl, errorCode, errorMessage)

    internal class MissingProductDetails(productId: String, type: ProductType, iconUrl: String?, errorCode: Int, errorMessage: String?):
        Invalid(productId, type, iconUrl, errorCode, errorMessage)

    /**
     * Carries offer details instead of errorCode and errorMessage.
     */
    class Loaded(
        productId: String,
        type: ProductType,
        iconUrl: String?,
        internal val name: String,
        internal val subtitle: String?,
        internal val offers: List<InAppPurchaseOfferDetails>
    ) : Product(productId, type, iconUrl)

    /**
     * Holds no error or offer data.
     */
    class NotLoaded(productId: String, type: ProductType, iconUrl: String?) :
        Product(productId, type, iconUrl)

    companion object {
        /**
         * Created once, when the companion is first accessed, and shared afterwards.
         */
        val NONE = Constants()
    }
}
