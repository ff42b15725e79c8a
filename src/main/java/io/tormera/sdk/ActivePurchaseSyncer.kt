/*
 * Keeps an in-memory map of active purchase product IDs per asset type, seeded from the purchase
 * cache and refreshed from the billing client. syncIfStale decides when to refresh. With no cached
 * map, the caller's coroutine waits for the fetch. Otherwise the fetch is launched on the IO
 * dispatcher. Each per-type fetch writes its result into the map under the mutex and then into the
 * purchase cache. syncRunning blocks overlapping syncs until syncAllTypes or a single-type launch
 * finishes.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

internal class ActivePurchaseSyncer internal constructor(
    private val purchaseCache: PurchaseCache,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) {
    private val mutex = Mutex()

    // Per type: true after a successful fetch, false after a failed one, null before any fetch.
    private val fetchInProgress = mutableMapOf<AssetType, Boolean?>().apply {
        // Seeding every type with null lets syncAllTypes iterate all types even before any fetch
        // has happened.
        AssetType.values().forEach { productType ->
            put(productType, null)
        }
    }
    private var purchasesByType: MutableMap<AssetType, Set<String>>? = purchaseCache.data.activePurchaseProductIds
    /**
     * A value of -1 marks "never synced", so the first syncIfStale call always syncs.
     */
    private var lastSyncTime: Long = -1L

    private val syncRunning = AtomicBoolean(false)

    suspend fun syncIfStale(client: BillingManager) {
        // Captured before any fetch, so a missing cache makes this call wait for every type
        // instead of launching the work.
        val isFirstSync = purchasesByType == null
        val shouldSync: Boolean = when {
            // A running sync makes this call do nothing, even if the data is stale.
            syncRunning.get() -> false
            lastSyncTime < 0L -> {
                lastSyncTime = System.currentTimeMillis()
                true
            }

            purchasesByType == null -> {
                lastSyncTime = System.currentTimeMillis()
                true
            }

            // Cached purchases are considered stale after 20 minutes.
            System.currentTimeMillis() - lastSyncTime >= 1_200_000L -> {
                lastSyncTime = System.currentTimeMillis()
                true
            }

            else -> false
        }

        if (shouldSync) {
            syncRunning.set(true)
            if (isFirstSync) syncAllTypes(client) else launchSync(client)
        }
    }

    // Types that have not been fetched successfully yet are fetched first.
    suspend fun syncAllTypes(client: BillingManager) {
        // For {A: true, B: false, C: null}, pending is [B, C] and done is [A], so the order is B,
        // C, A.
        fetchInProgress.entries.partition { it.value == true }
            .let { (done, pending) -> pending + done }
            .map { it.key }
            .forEach { type ->
                fetchAndUpdateCache(client, type)
            }
        // Reached even when fetches fail, because fetchAndUpdateCache catches exceptions.
        syncRunning.set(false)
    }

    suspend fun getActiveProductIds(): Set<String>? = mutex.withLock {
        // Returns null until a fetch succeeds or the cache supplied a map. IDs shared across types
        // collapse into one entry.
        purchasesByType?.values?.flatten()?.toSet()
    }

    fun fetchActivePurchasesAsync(client: BillingManager, type: AssetType?) {
        // Only the caller that flips the flag from false to true starts work.
        if (!syncRunning.compareAndSet(false, true)) return
        if (type != null) {
            CoroutineScope(ioDispatcher).launch {
                fetchAndUpdateCache(client, type)
                syncRunning.set(false)
            }
        } else {
            launchSync(client)
        }
    }

    fun launchSync(client: BillingManager) {
        CoroutineScope(ioDispatcher).launch { syncAllTypes(client) }
    }

    suspend fun fetchActivePurchasesPerType(
        client: BillingManager,
        type: AssetType
    ): Set<String> = suspendCancellableCoroutine<IapQueryInfo<Purchase>> { continuation ->
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(type.toBillingTypeString())
            .build()
        // When billingClient is null, no query is made and the continuation goes to
        // resumeWithNotInitialized.
        client.billingClient?.queryPurchasesAsync(
            params, PurchasesListener(continuation)
        ) ?: continuation.resumeWithNotInitialized()
    }.let { purchasesResponse ->
        if (purchasesResponse.billingResult.responseCode != BillingResponseCode.OK) {
            // A retryable failure throws, so the type keeps its previous set. Other failures store
            // an empty set.
            if (purchasesResponse.billingResult.isRetryable())
                throw Exception("Retry when possible")
            return@let emptySet()
        }
        // One purchase can carry several product IDs, so they are flattened.
        purchasesResponse.items.flatMap { it.products }.toSet()
    }

    suspend fun fetchAndUpdateCache(client: BillingManager, type: AssetType) {
        try {
            val activeProducts = fetchActivePurchasesPerType(client, type)
            fetchInProgress[type] = true
            mutex.withLock {
                // With no map yet, a new one holds only this type.
                purchasesByType = purchasesByType?.apply {
                    put(type, activeProducts)
                } ?: mutableMapOf(type to activeProducts)
            }
            purchaseCache.putSetForKey(type, activeProducts)
        } catch (e: Exception) {
            fetchInProgress[type] = false
        }
    }
}
