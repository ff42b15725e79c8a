/*
 * Caches one app sheet per app name and hands screens a render lambda once that sheet is ready.
 * onSegmentsAdded creates unloaded entries. onSegmentsRemoved launches a background refresh that
 * loads matching entries one by one on the main dispatcher. createScreen reads the cache, and
 * markAsRead disposes of entries and evicts them. The cache map and the refreshing flag are the
 * shared state.
 */
package io.tormera.sdk

import android.content.Context

import androidx.compose.runtime.Composable

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AppSheetPreloader(
    val networkMonitor: NetworkMonitor,
    val configProvider: ConfigReader,
    val context: Context,
    internal val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : AdScreenRenderer, ReadTracker {
    // Set while a sequential refresh is running, so only one runs at a time
    private val refreshing = AtomicBoolean(false)

    @Composable
    override fun createScreen(
        screenSource: CompletionScreenType?,
        storeProduct: BaseAppTarget,
        cutoutHelper: CutoutHelper,
        onClick: (AdAction) -> Unit,
        onClose: (ErrorCode) -> Unit,
    ): (@Composable () -> Unit)? {
        if (screenSource == null) return null
        // The result is null, so no screen is shown, when the screen type isn't allowed, the app
        // has no entry, or its sheet is neither LOADED nor SHOWING.
        val appSheet =
            if (isAllowedOnScreen(screenSource)) {
                cache[storeProduct.appName]?.appSheet?.let {
                    if (it.state in listOf(AppSheetState.LOADED, AppSheetState.SHOWING)) it else null
                }
            } else {
                logger.d("getPreloadedAppSheet - not allowed to show on $screenSource")
                null
            } ?: return null
        return { appSheet.render(cutoutHelper, onClick, onClose) }
    }

    private fun isAllowedOnScreen(screenType: CompletionScreenType) =
        when (screenType) {
            CompletionScreenType.PLAYBACK_SCREEN -> configProvider.isAdAutoAppSheetEnabled()
            CompletionScreenType.AD_COMPLETION_SCREEN -> configProvider.isAdAutoAppSheetEnabled()
        }

    /**
     * Sheets are disposed of before their entries are removed, so no evicted sheet stays
     * undisposed; ids without an entry are ignored.
     */
    override fun markAsRead(outdatedAppIds: List<String>) {
        cache.filterKeys { it in outdatedAppIds }.values.forEach {
            it.appSheet.dispose()
        }

        outdatedAppIds.forEach { id ->
            cache.remove(id)
        }
    }

    override fun onSegmentsAdded(ads: List<Advertising>) {
        val allScreenTypes =
            listOf(
                CompletionScreenType.PLAYBACK_SCREEN,
                CompletionScreenType.AD_COMPLETION_SCREEN,
            )
        if (allScreenTypes.none(::isAllowedOnScreen)) return
        // distinctBy keeps one product per app name in this batch, and the filter drops apps
        // already cached, so existing sheets keep their state.
        val storeProducts =
            ads
                .let(::toStoreProducts)
                .distinctBy { it.appName }
                .filter { cache[it.appName] == null }

        storeProducts.forEach { storeProduct ->
            logger.d("enqueue - appId = ${storeProduct.appName}")

            // Entries start unloaded; in this class, loading begins only through
            // refreshSequentially, which onSegmentsRemoved launches.
            val appSheet =
                AppSheetImpl(
                    logger = Logger(tag = ClassNameUtil.getSimpleClassName(AppSheetImpl::class.java)),
                    mainDispatcher = Dispatchers.Main,
                )
            cache[storeProduct.appName] =
                Item(
                    storeProduct = storeProduct,
                    appSheet = appSheet,
                )
        }
    }

    /**
     * Counts every cached entry, whatever its sheet state.
     */
    override fun getCount(): Int = cache.size

    override fun onSegmentsRemoved(ads: List<Advertising>) {
        val allScreenTypes =
            listOf(
                CompletionScreenType.PLAYBACK_SCREEN,
                CompletionScreenType.AD_COMPLETION_SCREEN,
            )
        if (allScreenTypes.none(::isAllowedOnScreen)) return
        // Only ads whose apps already have an entry take part; the rest are ignored.
        val storeProductsInQueue = ads.let(::toStoreProducts).mapNotNull { item -> cache[item.appName] }

        if (storeProductsInQueue.isEmpty()) {
            logger.d(
                "Refresh AppSheet cache - skipping, " +
                    "assets don't affect the queue; cache = ${cache.size} - ${cache.values.joinToString { it.appSheet.id }}",
            )
            return
        }
        // Launches in a new scope on the IO dispatcher and returns at once; the scope isn't kept,
        // so this class never cancels the job.
        CoroutineScope(ioDispatcher).launch {
            refreshSequentially(storeProductsInQueue)
        }
    }

    /**
     * Keeps ads whose getInAppPurchaseCode() is 2, converts each with toBannerComposer in the
     * AdHandlerFactory scope, and drops results that aren't BaseAppTarget.
     */
    private fun toStoreProducts(ads: List<Advertising>) =
        ads
            .filter { ad -> ad.getInAppPurchaseCode() == 2 }
            .map { with(AdHandlerFactory) { it.toBannerComposer() } }
            .filterIsInstance<BaseAppTarget>()

    /**
     * Loads, one after another on the main dispatcher, every queued app sheet that is not
     * already loading, loaded or showing. Does nothing when offline or when a refresh is
     * already running.
     */
    private suspend fun refreshSequentially(storeProductsInQueue: List<Item>) {
        logger.d(
            "refreshSequential = apps = ${storeProductsInQueue.joinToString { it.storeProduct.appName }}",
        )

        // This is checked before the flag is taken, so an offline call leaves the flag untouched.
        if (!networkMonitor.state.connected) {
            return
        }
        // getAndSet returns the previous value, so true means another refresh holds the flag; it
        // returns before the try, so it never clears the flag.
        if (refreshing.getAndSet(true)) return
        try {
            storeProductsInQueue.filter {
                it.appSheet.state !in
                    listOf(
                        AppSheetState.LOADING,
                        AppSheetState.LOADED,
                        AppSheetState.SHOWING,
                    )
            }

                .forEach {
                    logger.d("refreshSequential - start = ${it.storeProduct.appName}")

                    // withContext suspends until run returns, so the next item starts only after
                    // this one is done.
                    withContext(this@AppSheetPreloader.mainDispatcher) {
                        RefreshSequentialTask(it, this@AppSheetPreloader).run()
                    }

                    logger.d("refreshSequential - done = ${it.storeProduct.appName}")
                }
        } finally {
            // Cleared in finally, so an exception or a cancellation doesn't block later refreshes.
            refreshing.set(false)
        }
    }

    /**
     * Keyed by storeProduct.appName; ConcurrentHashMap lets single get, put and remove calls run
     * from several threads without outside locking.
     */
    private val cache = ConcurrentHashMap<String, Item>()
    internal val stateListeners = ConcurrentHashMap<String, (AppSheetState) -> Unit>()

    internal data class Item(
        val storeProduct: BaseAppTarget,
        val appSheet: AppSheetImpl,
    )
}
