/*
 * Attaches loaded product details to advertising items that carry an in-app purchase.
 * filterSegments, on the injected dispatcher, collects distinct product IDs, records their types
 * in the cache, asks the loader to filter them, and then pairs each item with the loaded
 * identifier whose ID matches its purchase. Items with no match come back unchanged.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class ProductRepository(
    private val inAppPurchaseProductLoader: BillingItemFilter,
    private val cache: PurchaseCache,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : SegmentFilter {

    private suspend fun fetchProducts(items: List<Product>): List<TypedIdentifier> {
        cache.addManifestPurchaseProducts(items.associate { Pair(it.productId, it.type) })
        return inAppPurchaseProductLoader.filterItems(items.map {
            TypedIdentifier(
                it.productId,
                it.type.toBillingType
            )
        })
    }

    override suspend fun filterSegments(items: List<Advertising>): List<Advertising> {
        return withContext(dispatcher) {
            val products = items.mapNotNull { it.inAppPurchase }.distinctBy { it.productId }
            // With no purchases, the cache is not written and the loader is not called.
            if (products.isEmpty()) return@withContext items
            val loadedProducts = fetchProducts(products)
            items.map {
                // Matching is by product ID only, and the first loaded identifier with that ID
                // wins.
                val loadedProduct = loadedProducts.firstOrNull { remote ->
                    remote.id == it.inAppPurchase?.productId
                }
                val type = it.inAppPurchase?.type
                if (loadedProduct != null) it.withInAppPurchase(type!!, loadedProduct) else it
            }
        }
    }
}
