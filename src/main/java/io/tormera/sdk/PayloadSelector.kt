/*
 * Function mapping a cache entry to its store product's payload.
 */
package io.tormera.sdk

internal object PayloadSelector : (AppSheetPreloader.CacheEntry) -> Any? {
    override fun invoke(it: AppSheetPreloader.CacheEntry): Any? = it.storeProduct.payload
}
