/*
 * Keeps a mutex-guarded, in-memory map of billing product details for each asset type, and answers
 * lookups from it before asking the billing client for the rest. In fetchAndCacheProductDetails,
 * requested identifiers are split by type, known details are reused and missing ones fetched, and
 * anything new is merged into the map and purchaseCache through saveProductDetails.
 * updateProductDetails instead rebuilds the whole map from the ids purchaseCache knows or still
 * has pending. The map is read as a snapshot under productMutex, so billing queries run outside
 * the lock, and writes merge or replace it under the same lock.
 */
package io.tormera.sdk

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ProductDetailsRepository(
    val purchaseCache: PurchaseCache,
    val client: BillingManager,
    val logger: Logger,
) {
    /**
     * This is a kotlinx Mutex, which is not reentrant, so code inside withLock must not call
     * anything that locks it again; saveProductDetails is therefore called outside any lock.
     */
    val productMutex = Mutex()
    /**
     * Readers treat a missing type key as an empty set, so these initial empty entries only make
     * both types present from the start.
     */
    var productDetailsByType: Map<AssetType, Set<ProductDetails>> = mapOf(
        AssetType.CONSUMABLE to emptySet(),
        AssetType.AUTO_RENEWABLE to emptySet(),
    )
    var lastRefreshTime = -1L

    suspend fun getProductDetailsWithFallback(
        productId: String,
        productType: AssetType?
    ): ProductDetails? {
        // Without a type, CONSUMABLE is tried first and then AUTO_RENEWABLE, so an id unknown to
        // both can cost two billing queries.
        return if (productType != null) {
            getProductDetails(TypedIdentifier(productId, productType))
        } else {
            getProductDetails(TypedIdentifier(productId, AssetType.CONSUMABLE))
                ?: getProductDetails(TypedIdentifier(productId, AssetType.AUTO_RENEWABLE))
        }
    }

    suspend fun getProductDetails(productId: TypedIdentifier): ProductDetails? {
        // The result holds only details that were known or returned by the query, so an unknown id
        // yields null here.
        return fetchAndCacheProductDetails(listOf(productId)).firstOrNull()
    }

    suspend fun queryProductDetails(
        identifiers: List<TypedIdentifier>
    ): List<ProductInfo> {
        // - remove already cached merchs
        logger.d(identifiers.joinToString { "${it.type}[${it.id}]" })
        val cachedProducts = purchaseCache.data.cachedPurchasedProducts
        val remainingProducts = mutableListOf<TypedIdentifier>()
        val cached = mutableListOf<ProductInfo>()

        identifiers.forEach {
            // The cached purchased products are indexed by type first, then by id.
            val cachedProduct = cachedProducts[it.type]?.get(it.id)
            if (cachedProduct == null) {
                remainingProducts += it
            } else {
                cached += cachedProduct
            }
        }

        // When every identifier is already cached, no billing query is made.
        if (remainingProducts.isEmpty()) {
            return cached
        }

        // - fetch the rest of details
        logger.d(remainingProducts.joinToString { "${it.type}[${it.id}]" })
        val productDetails = fetchAndCacheProductDetails(remainingProducts)

        val remaining = productDetails.map { with(BillingMapper) { it.toProductInfo() } }
        logger.d(remaining.joinToString { product: ProductInfo -> "${product.type}[${product.id}]" })

        // Cached entries come first, then fetched ones, so the input order is not kept; requesting
        // [A, B] with only B cached returns [B, A].
        return cached + remaining
    }

    suspend fun fetchAndCacheProductDetails(identifiers: List<TypedIdentifier>): List<ProductDetails> {
        // - pull all details for all requested IDs from cache or request if not in cache
        logger.d(identifiers.joinToString { "${it.type}[${it.id}]" })

        // time - wall clock
        val startedAt = ElapsedTimer().apply { startTime = System.currentTimeMillis() }

        // Only a copy is taken under the lock, so other coroutines may change the map during the
        // fetch; saveProductDetails merges rather than overwrites, so their additions survive.
        val knownProductDetails = productMutex.withLock { productDetailsByType.toMap() }
        val list = mutableListOf<ProductDetails>()
        // There is one empty set per AssetType, which the !! below relies on; for each requested
        // type it collects the known plus the fetched details.
        val detailsByType = mutableMapOf<AssetType, MutableSet<ProductDetails>>().apply {
            AssetType.values().forEach {
                set(it, mutableSetOf())
            }
        }
        var requestedChanged = false

        // Runs once per distinct requested type.
        identifiers.map { it.type }.toSet().forEach { type ->
            logger.d("getProductDetails - loop $type")
            val loopStartedAt = ElapsedTimer().apply { startTime = System.currentTimeMillis() }
            val loopForProducts = identifiers.filter { identifier -> identifier.type == type }
            val knownForHandle = knownProductDetails[type] ?: emptySet()
            detailsByType[type]!!.addAll(knownForHandle)
            val cachedItems = mutableListOf<ProductDetails>()
            val nonCached = mutableListOf<TypedIdentifier>()
            loopForProducts.forEach { startLoopItem ->
                val cached = knownForHandle.firstOrNull { knownItem -> knownItem.productId == startLoopItem.id }
                if (cached != null) {
                    cachedItems += cached
                } else {
                    nonCached += startLoopItem
                }
            }
            val fetchedForHandle = if (nonCached.isNotEmpty()) {
                logger.d(nonCached.joinToString { it.id })
                // - ask for data of not cached product details for given handle
                val fetched = fetchProductDetailsForType(
                    type = type,
                    products = nonCached,
                )

                // - check what is left
                fetched?.let { fetchedItems ->
                    nonCached.forEach { nonCachedItem ->
                        if (fetchedItems.none { it.productId == nonCachedItem.id }) {
                            logger.d("getProductDetails - unknown product = ${nonCachedItem.id}")
                        }
                    }
                }

                // A failed query (null) becomes an empty list, so the cached items for this type
                // are still returned.
                fetched ?: emptyList()
            } else {
                emptyList()
            }

            if (fetchedForHandle.isNotEmpty()) {
                // if anything fetched, join the cache and continue
                logger.d("getProductDetails - wallTime = ${loopStartedAt.elapsedMillis} - fetched = ${fetchedForHandle.joinToString { it.productId }}")
                detailsByType[type]!!.addAll(fetchedForHandle)
                // This is set only when something was fetched, so nothing is saved when every item
                // was cached or the query returned nothing.
                requestedChanged = true
                list.addAll(cachedItems + fetchedForHandle)
            } else {
                // if nothing fetched, still return at least cached one
                list.addAll(cachedItems)
            }
        }

        logger.d("getProductDetails - wallTime = ${startedAt.elapsedMillis} - count = ${list.size}")

        if (requestedChanged) {
            // Saving re-adds the known details taken from the snapshot, which does no harm because
            // the save is a union.
            saveProductDetails(detailsByType)
        }

        logger.d("getProductDetails - done - wallTime = ${startedAt.elapsedMillis}")

        return list
    }

    suspend fun fetchProductDetailsPerType(
        identifiers: List<TypedIdentifier>
    ): IapQueryInfo<ProductDetails>? {
        return try {
            logger.d("fetchProductDetailsPerType - products = ${identifiers.size}")
            // On a successful call the result is also handed to purchaseCache.updateResults; any
            // exception is logged and turned into null.
            client.queryProductDetails(identifiers).also {
                purchaseCache.updateResults(identifiers, it)
            }
        } catch (e: Exception) {
            logger.d(e.toString())
            null
        }
    }

    suspend fun fetchProductDetailsForType(type: AssetType, products: List<TypedIdentifier>): List<ProductDetails>? {
        val result = fetchProductDetailsPerType(products)
        // Ids are recorded with addToSetForKey only after an exception or a billing error; a
        // successful query that just omits an id does not record it.
        return if (result == null || result.billingResult.isBillingError()) {
            purchaseCache.addToSetForKey(type, products.map { it.id })
            null
        } else {
            result.items
        }
    }

    suspend fun updateProductDetails() {
        logger.d("updateProductDetails - start")
        val startedAt = ElapsedTimer().apply { startTime = System.currentTimeMillis() }

        try {
            val lastKnownMap = productMutex.withLock { productDetailsByType.toMap() }

            // - fetch already stored product details - fetch all managed products
            val purchaseCache = purchaseCache.data
            val nonFetchedHandle = purchaseCache.nonFetchedPurchaseProducts
            val knownProducts = purchaseCache.knownPurchaseProducts
            // This is the per-type union of known ids and pending ids, using the same generic
            // merge with String elements.
            val identifiersToFetch = mergeProductDetails(knownProducts, nonFetchedHandle)

            val newProductDetails = mutableMapOf<AssetType, Set<ProductDetails>>()

            identifiersToFetch.forEach { (key, value) ->
                // - fetch
                if (value.isEmpty()) {
                    // A type with no ids ends up with an empty set, dropping whatever details it
                    // held before.
                    newProductDetails[key] = emptySet()
                } else {
                    val identifiers = value.map { id -> TypedIdentifier(id, key) }
                    logger.d("updateProductDetails - updating = $identifiers")
                    val result = fetchProductDetailsPerType(identifiers)

                    // Pending entries are cleared only after a successful query, so a failed type
                    // keeps them for the next update.
                    if (result != null && !result.billingResult.isBillingError()) {
                        // - query succeeded, clear the pending entries for this type
                        this@ProductDetailsRepository.purchaseCache.clearSetForKey(key)
                    }

                    val fetchedProducts = result?.items
                    // If the query failed or returned nothing, the previous details for this type
                    // are kept from the snapshot.
                    val calculated = if (fetchedProducts.isNullOrEmpty()) {
                        lastKnownMap[key] ?: emptySet()
                    } else {
                        // - store
                        productMutex.withLock {
                            this@ProductDetailsRepository.purchaseCache.addAllForKeys(mapOf(key to fetchedProducts.map { it.productId }))
                        }

                        fetchedProducts.toSet()
                    }
                    newProductDetails[key] = calculated
                }
            }

            productMutex.withLock {
                // Unlike saveProductDetails, this replaces the map as a whole, so a type missing
                // from identifiersToFetch disappears and later lookups for it see an empty set.
                productDetailsByType = newProductDetails

                // - store into cache
                this.purchaseCache.addProductDetails(newProductDetails.values.flatten())
            }
        } catch (e: Exception) {
            // Errors are swallowed; if one happens before the replacement above, the map stays as
            // it was.
            logger.d(e.toString())
        } finally {
            logger.d("updateProductDetails - done - wallTime = ${startedAt.elapsedMillis}")
        }
    }

    suspend fun saveProductDetails(detailsByType: Map<AssetType, Set<ProductDetails>>) {
        detailsByType.forEach { (t, v) ->
            logger.d(t.toString())
            logger.d(v.joinToString { it.productId })
        }

        productMutex.withLock {
            // The union means entries are never removed here, only added.
            productDetailsByType = mergeProductDetails(productDetailsByType.toMap(), detailsByType)

            productDetailsByType.forEach { (t, v) ->
                logger.d(t.toString())
                logger.d(v.joinToString { it.productId })
            }

            // The persisted details and ids are written inside the lock, so they cannot interleave
            // with another writer holding it.
            purchaseCache.addProductDetails(detailsByType.values.flatten())
            purchaseCache.addAllForKeys(detailsByType.mapValues { it.value.map { productDetails -> productDetails.productId } })
        }
    }

    fun <T> mergeProductDetails(first: Map<AssetType, Set<T>>, second: Map<AssetType, Set<T>>): Map<AssetType, Set<T>> {
        // Keys from either map are kept. For example, first {CONSUMABLE:{a}} and second
        // {CONSUMABLE:{b}, AUTO_RENEWABLE:{c}} give {CONSUMABLE:{a,b}, AUTO_RENEWABLE:{c}}.
        val keys = first.keys + second.keys

        return mutableMapOf<AssetType, Set<T>>().let { result ->
            keys.forEach { key ->
                result[key] = (first[key] ?: emptySet()) + (second[key] ?: emptySet())
            }

            result
        }
    }
}
