/*
 * Re-initializes one preloaded app sheet, then hands the result to the listener registered for
 * that app name, if there is one.
 */
package io.tormera.sdk

internal class RefreshSequentialTask(
    private val entry: AppSheetPreloader.Item,
    private val preloader: AppSheetPreloader,
) {

    suspend fun run() {
        val refreshed = entry.appSheet.initialize(preloader.context, entry.storeProduct)
        preloader.logger.d { "appSheet refreshed -> ${entry.storeProduct.appName} available = $refreshed" }
        // Using remove makes each listener fire at most once per registration.
        preloader.stateListeners.remove(entry.storeProduct.appName)?.invoke(refreshed)
            ?: preloader.logger.d { "no appSheetStateListener for appName = ${entry.storeProduct.appName}" }
    }
}
