/*
 * Keeps the Play Billing config (only its country code) in memory and starts it from the value
 * persisted in purchaseCache. refreshConfig decides whether to fetch based on lastFetchTime and on
 * whether a config exists. With no config it fetches inline so the caller waits; with a cached
 * config it fetches in a background coroutine on ioDispatcher. fetchConfig swaps the value under
 * the mutex and persists it, and getConfig reads it under the same mutex.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.GetBillingConfigParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class BillingConfigManager(
  private val purchaseCache: PurchaseCache,
  private val logger: Logger,
  private val ioDispatcher: CoroutineDispatcher
) {
  private val mutex = Mutex()
  private var config: CachedBillingConfig? = purchaseCache.data.billingConfig
  /**
   * Kept in memory only, so the first refreshConfig after construction always refreshes, even when
   * a persisted config exists.
   */
  private var lastFetchTime = -1L

  /**
   * Fetch the billing config if it was never fetched or more than 20 min have elapsed.
   */
  suspend fun refreshConfig(billingManager: BillingManager) {
    logger.d(tag = "BillingConfig") { "refreshPlayStore" }

    val isNeverFetched = config == null
    var shouldRefresh = false

    if (lastFetchTime < 0) {
      logger.d(tag = "BillingConfig") { "never fetched before" }
      shouldRefresh = true
      // The timestamp records the attempt, not a success, so a fetch that fails still starts the
      // 20-minute window.
      lastFetchTime = System.currentTimeMillis()
    } else if (config == null) {
      logger.d(tag = "BillingConfig") { "config is null" }
      shouldRefresh = true
      lastFetchTime = System.currentTimeMillis()
    } else {
      val diff = System.currentTimeMillis() - lastFetchTime

      // 20 * 60 * 1000 = 1,200,000 ms. A gap of 25 minutes refreshes; a gap of 90,000 ms logs "1
      // min ago" and skips.
      if (diff < 20 * 60 * 1000) {
        // not long ago
        logger.d(tag = "BillingConfig") { "not outdated - last updated ${diff / (60 * 1000)} min ago" }
      } else {
        // outdated
        logger.d(tag = "BillingConfig") { "is outdated - last updated ${diff / (60 * 1000)} min ago" }

        shouldRefresh = true
        lastFetchTime = System.currentTimeMillis()
      }
    }

    if (shouldRefresh) {
      if (isNeverFetched) {
        fetchConfig(billingManager)
      } else {
        // a config is already present, so refresh it in the background
        logger.d(tag = "BillingConfig") { "launching fetch" }
        // The caller returns at once here and keeps using the existing config until the launched
        // fetch replaces it.
        CoroutineScope(ioDispatcher).launch {
          fetchConfig(billingManager)
        }
      }
    }
  }

  /**
   * Fetch config from Play store
   */
  suspend fun fetchConfig(billingManager: BillingManager) {
    logger.d(tag = "BillingConfig") {
      "tryFetchConfig"
    }

    val query = billingManager.getBillingConfig(
      GetBillingConfigParams.newBuilder().build(),
    )

    // never fail when getting config
    if (query.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
      // A non-OK response or a null item leaves the previous config and the cache untouched.
      return
    }

    val item = query.item ?: return
    val mappedConfig = CachedBillingConfig(item.countryCode)

    mutex.withLock {
      config = mappedConfig

      logger.i("config = $mappedConfig")
    }

    purchaseCache.setBillingConfig(mappedConfig)
  }

  suspend fun getConfig(): CachedBillingConfig? {
    return mutex.withLock {
      config
    }
  }
}
