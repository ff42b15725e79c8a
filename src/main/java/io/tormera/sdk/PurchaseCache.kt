/*
 * Keeps one PurchaseStorageData loaded from a PurchaseHolder in memory and writes the whole object
 * back after changes. Each suspend method takes a coroutine Mutex, edits one part of that shared
 * object, then calls accept to persist it, so concurrent callers run one at a time. get returns
 * the same live object without locking. Several methods change only per-asset-type or
 * per-product-type maps whose entries already exist.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PurchaseCache(private val storage: PurchaseHolder) : ValueProvider<PurchaseStorageData>,
    Consumer<PurchaseStorageData> {
    private val mutex = Mutex()
    /**
     * Read once at construction; later changes made to storage by other code are not reloaded
     * here.
     */
    internal val data: PurchaseStorageData = storage.getPurchase()

    override fun get(): PurchaseStorageData = data
    /**
     * Writes straight to storage without taking the mutex; the suspend methods call it while they
     * hold the lock.
     */
    override fun accept(value: PurchaseStorageData) = storage.setPurchase(value)

    suspend fun addAllForKeys(
        purchased: Map<AssetType, List<String>>,
    ) = mutex.withLock {
        purchased.forEach { (assetType, productList) ->
            this.data.knownPurchaseProducts[assetType]?.addAll(productList)
        }
        accept(data)
    }

    suspend fun clearSetForKey(assetType: AssetType) = mutex.withLock {
        this.data.nonFetchedPurchaseProducts[assetType]?.clear()
        accept(data)
    }

    suspend fun putSetForKey(assetType: AssetType, value: Set<String>) = mutex.withLock {
        // Creates the map on first use and otherwise replaces that asset type's set. For example,
        // a null map plus key A gives {A: value}.
        this.data.activePurchaseProductIds =
            this.data.activePurchaseProductIds?.apply { put(assetType, value) }
                ?: mutableMapOf(assetType to value)
        accept(data)
    }

    suspend fun addToSetForKey(assetType: AssetType, products: List<String>) = mutex.withLock {
        this.data.nonFetchedPurchaseProducts[assetType]?.addAll(products)
        accept(data)
    }

    suspend fun setBillingConfig(data: CachedBillingConfig) {
        mutex.withLock {
            this.data.billingConfig = data
            accept(this.data)
        }
    }

    suspend fun addEntries(products: List<String>) {
        mutex.withLock {
            this.data.pastPurchaseProductIds =
                this.data.pastPurchaseProductIds?.apply { addAll(products) }
                    ?: products.toMutableList()
            accept(this.data)
        }
    }

    suspend fun addUnique(token: String) {
        mutex.withLock {
            // A duplicate token leaves the data unchanged and skips the write.
            if (!data.pastAdvertisedPurchaseProductIds.contains(token)) {
                data.pastAdvertisedPurchaseProductIds.add(token)
                accept(data)
            }
        }
    }

    suspend fun removeItem(data: ConfirmPurchase) {
        mutex.withLock {
            // Removing a token that is not present still persists the data.
            this.data.nonConfirmedPurchases.remove(data.purchaseToken)
            accept(this.data)
        }
    }

    suspend fun addItem(data: ConfirmPurchase) {
        mutex.withLock {
            // Keyed by purchaseToken, so adding the same token again replaces the earlier entry.
            this.data.nonConfirmedPurchases[data.purchaseToken] = data
            accept(this.data)
        }
    }

    suspend fun addManifestPurchaseProducts(map: Map<String, ProductType>) {
        mutex.withLock {
            map.forEach {
                data.manifestPurchaseProductInfo[it.key] = it.value
            }
            accept(data)
        }
    }

    suspend fun updateResults(
        identifiers: List<TypedIdentifier>,
        queryResult: IapQueryInfo<ProductDetails>
    ) {
        mutex.withLock {
            identifiers.forEach {
                // The same response code applies to every identifier in this batch.
                val originResponseCode = queryResult.billingResult.responseCode

                // A successful query that did not return this product marks it as unavailable
                val lastFetchInfo = if (
                    originResponseCode == BillingClient.BillingResponseCode.OK &&
                    !queryResult.items.any { item ->
                        item.productId == it.id
                    }
                ) LastProductFetchBillingResult(
                    code = -37,
                    message = null
                )
                else LastProductFetchBillingResult(
                    code = queryResult.billingResult.responseCode,
                    message =
                    queryResult.billingResult.debugMessage.ifEmpty { null }
                )
                // Product types with no existing per-type map are skipped silently.
                this.data.lastProductFetchBillingResultPerProduct[it.type]?.set(
                    it.id, lastFetchInfo
                )
            }
            accept(this.data)
        }
    }

    suspend fun addProductDetails(items: List<ProductDetails>) {
        // An empty list returns before taking the lock and writes nothing.
        if (items.isEmpty()) return
        mutex.withLock {
            items.forEach {
                val productInfo = with(BillingMapper) { it.toProductInfo() }
                // Entries are keyed by the mapped id, so a repeated id overwrites the earlier
                // info.
                data.cachedPurchasedProducts[productInfo.type]?.set(productInfo.id, productInfo)
            }
            accept(data)
        }
    }
}
