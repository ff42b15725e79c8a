package io.tormera.sdk

/**
 * In-App Purchase (IAP) product information
 * */
internal sealed class Product(
    internal val productId: String,
    internal val type: ProductType,
    internal val token: String?
) {
    /**
     * Quantity is nullable here, but the three concrete priced subclasses require a non-null Int.
     */
    open class PricedProduct(
        productId: String,
        type: ProductType,
        token: String?,
        internal val quantity: Int?,
        internal val label: String?,
    ) : Product(productId, type, token)

    internal class ConsumableProduct(productId: String, type: ProductType, token: String?, quantity: Int, label: String?):
        PricedProduct(productId, type, token, quantity, label)

    internal class NonConsumableProduct(productId: String, type: ProductType, token: String?, quantity: Int, label: String?):
        PricedProduct(productId, type, token, quantity, label)

    internal class SubscriptionProduct(productId: String, type: ProductType, token: String?, quantity: Int, label: String?):
        PricedProduct(productId, type, token, quantity, label)

    /**
     * Carries offer details instead of quantity and label.
     */
    class OfferProduct(
        productId: String,
        type: ProductType,
        token: String?,
        internal val name: String,
        internal val subtitle: String?,
        internal val offers: List<InAppPurchaseOfferDetails>
    ) : Product(productId, type, token)

    /**
     * Holds only the base product fields.
     */
    class UnknownProduct(productId: String, type: ProductType, token: String?) :
        Product(productId, type, token)

    companion object {
        val NONE = Constants()
    }
}
