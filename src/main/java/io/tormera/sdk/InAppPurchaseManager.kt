/*
 * Connects the app to Google Play billing, loads product details, runs purchases and reports each
 * step to analytics. connectBilling builds the client, picks a query client and reconnects; every
 * later successful connection refreshes product details, retries pending confirmations and syncs
 * purchase history. A purchase suspends on pendingContinuation, and onPurchasesUpdated resumes it
 * with a single AdResult and then clears it. syncPurchases queries history for consumables and
 * subscriptions, reports each record as historic and adds the product ids to the cache. It returns
 * early once the cache holds pastPurchaseProductIds. The analytics flags for live purchases come
 * from that cache and from wasCalledOnConsumableShowAd.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

import io.tormera.sdk.AnalyticEventMeta.PurchaseEvents.PurchaseAnalyticData

import java.util.Locale

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Public facade for all billing capabilities.
 * Coordinates subordinate collaborators for connection, query, purchase flow, cache,
 * product refresh, and analytics.
 *
 */
class InAppPurchaseManager internal constructor(
    context: Context,
    breathMonitor: BreathMonitor,
    private val manifestCache: AuthStateStore,
    private val purchaseObserver: PurchaseObserver,
    private val billingConfigCache: BillingConfigManager,
    private val activePurchasesCache: ActivePurchaseSyncer,
    internal val cache: PurchaseCache,
    private val analytics: AdFlowStorage,
    internal val logger: Logger,
    internal val ioDispatcher: CoroutineDispatcher,
) : BillingUpdateHandler, BillingItemFilter, Dismissable {

    /**
     * Receives this manager, which implements BillingUpdateHandler, BillingItemFilter and
     * Dismissable, and connectBilling sets it as the client's purchase listener. The two
     * properties below take it as a constructor argument, so it has to be initialized first.
     */
    internal val billingConnection: BillingManager =
            BillingManager(
                    context,
                    breathMonitor,
                    this,
                    analytics,
                    Logger(logTag(BillingManager::class.java))
            )
    /**
     * Shares the cache and billingConnection. updateProductDetails runs on every ON_CONNECTED
     * event, and the lookups used by filterItems and getPurchaseDetails go through this
     * repository.
     */
    internal val productDetailsRepository: ProductDetailsRepository =
            ProductDetailsRepository(
                    cache,
                    billingConnection,
                    Logger(logTag(ProductDetailsRepository::class.java))
            )
    /**
     * retryPendingConfirmations runs on each ON_CONNECTED event, and confirmPurchase delegates
     * here.
     */
    private val purchaseConfirmer: PurchaseConfirmer =
            PurchaseConfirmer(
                    cache,
                    billingConnection,
                    analytics,
                    this,
                    ioDispatcher,
                    Logger(logTag(PurchaseConfirmer::class.java))
            )
    /**
     * Holds the deferred-sync registration made by syncPurchases while the session is inactive.
     * Invoking its block cancels that registration.
     */
    private var cancelHandle: ObserverRegistry.Subscription? = null
    /**
     * onPurchasesUpdated resumes this continuation through resumeIfActive and then sets it to
     * null, so each update resolves at most one pending purchase.
     */
    var pendingContinuation: CancellableContinuation<AdResult>? = null
    /**
     * Supplies the product id and type for results, and onPurchasesUpdated tells purchaseObserver
     * about bought products only while this is set. Nothing in this class clears it.
     */
    var pendingProduct: ProductInfo? = null
    val inProgress = AtomicBoolean(false)
    /**
     * Read by buildPurchaseData as isDuringAd for every live purchase event.
     */
    val wasCalledOnConsumableShowAd = AtomicBoolean(false)
    /**
     * Starts true, so during the first connectBilling the connection callback skips refreshConfig
     * and syncIfStale, because connectBilling runs them itself after the connect. It is set to
     * false on both outcomes, so later reconnections run them inside the callback.
     */
    private val isConnecting = AtomicBoolean(true)
    /**
     * When set, trackEvent sends events here instead of to analytics. Events sent directly through
     * analytics.trackEvent bypass it.
     */
    internal var eventListener: ((AnalyticEventMeta) -> Unit)? = null

    /**
     * Builds one ErrorEvent per id that failed to load. It uses the result of the last product
     * fetch, looked up by type first and then by id. An empty input returns before the cache is
     * read.
     */
    private fun buildProductInfos(ids: List<TypedIdentifier>): List<ErrorEvent> {
        if (ids.isEmpty()) return emptyList()
        val errors = cache.data.lastProductFetchBillingResultPerProduct
        val isClientReady = billingConnection.billingClient?.isReady == true
        // error code used when no error was stored for the product, depending on client readiness
        val defaultCode =
                if (isClientReady) {
                    -39
                } else {
                    -38
                }

        // Example: id a has a stored result and keeps that result's code and message. Id b has
        // none, so it gets -39 if the client is ready or -38 if not, with a null message.
        return ids.map { rec ->
            val error = errors[rec.type]?.get(rec.id)
            val code = error?.code ?: defaultCode
            val message = error?.message

            ErrorEvent(rec.id, rec.type, code, message)
        }
    }

    /**
     * Imports purchase history into analytics and the cache. Any non-null pastPurchaseProductIds,
     * even an empty list, ends the call at once.
     */
    suspend fun syncPurchases() {
        if (cache.data.pastPurchaseProductIds != null) {
            return
        }

        // Until the manifest is loaded, a deferred sync is registered and nothing is
        // synced. The elvis keeps an existing handle, so repeated calls register it once.
        if (!manifestCache.sessionActive) {
            cancelHandle = cancelHandle ?: manifestCache.register(SessionObserverLauncher(this))
            return
        }

        // The manifest is loaded now, so any deferred sync still pending is cancelled.
        cancelHandle?.block?.invoke()

        // Any exception is logged and swallowed, including the retryable-error exception from
        // queryPastPurchasesForType. No events are tracked and no ids are cached in that case,
        // because tracking only starts after both queries return. If consumables load but the
        // subscription query throws, none of the consumable records are reported either.
        try {
            // query purchase history for consumables and subscriptions, report it and store the product ids
            val consumables = queryPastPurchasesForType(AssetType.CONSUMABLE)
            val subs = queryPastPurchasesForType(AssetType.AUTO_RENEWABLE)
            val past = consumables + subs

            // Each record is reported with isHistoric true and the live flags false. The call goes
            // straight to analytics, so eventListener never sees historic events.
            past.forEach { purchase ->
                analytics.trackEvent(
                        AnalyticEventMeta.PurchaseEvents.purchaseFactory.create(
                                PurchaseAnalyticData(
                                        productId = purchase.productId,
                                        type = purchase.productType,
                                        isDuringAd = false,
                                        wasAdvertised = false,
                                        isFirstTime = false,
                                        isHistoric = true,
                                ),
                                purchase.purchaseToken,
                                purchaseStateName(purchase.purchaseStatus),
                                purchase.purchaseTime,
                                purchase.quantity,
                                purchase.price,
                                purchase.formattedPrice,
                                purchase.priceCurrencyCode,
                                purchase.priceAmountMicros
                        )
                )
            }

            // One id per returned PurchaseData. A product bought several times contributes its id
            // once for each record.
            cache.addEntries(past.map { it.productId })
        } catch (ignored: Exception) {
            logger.i("syncPurchases - failed")
        }
    }

    /**
     * Connects to Google Play billing and runs the initial sync flow.
     */
    @Throws(ClassNotFoundException::class)
    suspend fun connectBilling(
            // Play Billing's own client unless one is handed in (a test's stand-in client).
            client: BillingClient =
                BillingClient.newBuilder(billingConnection.context)
                        .setListener(billingConnection)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                        .enableOneTimeProducts()
                                        .build()
                        )
                        .build()
    ) {
        // Reacts to billing connection changes: refreshes caches and re-syncs purchases once connected
        val onConnectionState: suspend (ReconnectionResult) -> Unit = { event ->
            logger.i("connection - isConnecting = ${isConnecting.get()}, state = ${event.result}")

            if (event.result == ConnectionEvent.ON_CONNECTED) {
                // Skipped while the first connectBilling is still running, because connectBilling
                // calls both itself after reconnect returns.
                if (!isConnecting.get()) {
                    billingConfigCache.refreshConfig(billingConnection)
                    activePurchasesCache.syncIfStale(billingConnection)
                }

                // These run on every ON_CONNECTED event, initial or later. After history has been
                // stored, syncPurchases returns immediately.
                productDetailsRepository.updateProductDetails()
                purchaseConfirmer.retryPendingConfirmations()
                syncPurchases()
            }
        }

        // The query client depends on whether queryPurchaseHistoryAsync(String, listener) is available
        val queryClient =
                try {
                    // throws NoSuchMethodException when the method is missing, and
                    // ClassNotFoundException when its listener class is
                    client.javaClass.getMethod(
                            "queryPurchaseHistoryAsync",
                            String::class.java,
                            Class.forName(
                                    "com.android.billingclient.api.PurchaseHistoryResponseListener"
                            )
                    )

                    // Reached only when the overload lookup succeeded.
                    BillingQueryClient(client, Logger(BillingQuery::class.simpleName!!))
                } catch (e: ReflectiveOperationException) {
                    // Taken when either lookup fails. NoSuchMethodException and
                    // ClassNotFoundException both extend ReflectiveOperationException.
                    BillingClientWrapper(
                            client,
                            Logger(logTag(BillingClientWrapper::class.java))
                    )
                }

        // The query client, the client and the monitor registration are all assigned before the
        // first reconnect below. disconnect later uses billingClient and purchaseCallback to
        // cancel the registration and end the connection.
        billingConnection.queryClient = queryClient
        billingConnection.billingClient = client
        billingConnection.purchaseCallback =
                billingConnection.breathMonitor.register {
                    // Each time the monitor fires, a new coroutine on ioDispatcher reconnects
                    // using the same state callback.
                    CoroutineScope(ioDispatcher).launch { billingConnection.reconnect(onConnectionState) }
                }

        // First connection attempt. If it connects, the callback runs while isConnecting is still
        // true.
        val syncResult = billingConnection.reconnect(onConnectionState)
        if (syncResult.result != ConnectionEvent.ON_CONNECTED) {
            // Clearing the flag here means a later successful reconnect, triggered by the monitor,
            // refreshes the config and active purchases from inside the callback.
            isConnecting.set(false)

            return
        }

        logger.i("connectBilling - connected")

        // ensure cache is populated and fresh
        billingConfigCache.refreshConfig(billingConnection)
        activePurchasesCache.syncIfStale(billingConnection)

        // From here on, every ON_CONNECTED event also refreshes the config and syncs active
        // purchases inside the callback.
        isConnecting.set(false)
    }

    // BillingItemFilter implementation
    override suspend fun filterItems(productIds: List<TypedIdentifier>): List<TypedIdentifier> =
            withContext(ioDispatcher) {
                // Runs on ioDispatcher. It returns the loaded products followed by one ErrorEvent
                // per requested id that did not load.
                logger.i("load - productIds = $productIds")

                if (productIds.isEmpty()) {
                    return@withContext emptyList()
                }

                try {
                    // Products without offers stay in the result but are reported as fetch
                    // failures with reason unknown_price.
                    val products = productDetailsRepository.queryProductDetails(productIds)

                    products.filter { it.offers.isEmpty() }.forEach { product ->
                        analytics.trackEvent(
                                AnalyticEventMeta(
                                        "purchase_product_fetch_failed",
                                        mapOf(
                                                "product" to product.id,
                                                "type" to product.type.value,
                                                "reason" to "unknown_price",
                                                "detailed_reason" to "",
                                        )
                                )
                        )
                    }

                    val loadedProductIds = products.map { it.id }

                    logger.i("load - loaded ids = $loadedProductIds")

                    // Matching is by id only. Example: if a, b and c are requested and a and c
                    // load, invalidIds is [b]. An id that loads under a different type still
                    // counts as loaded.
                    val invalidIds = productIds.filter { it.id !in loadedProductIds }

                    logger.i("load - invalidProducts ids = ${invalidIds.joinToString { it.id }}")

                    var errors = buildProductInfos(invalidIds)

                    errors.forEach { error ->
                        val reason = responseCodeName(error.errorCode)
                        val details = error.errorMessage ?: ""
                        // Each missing id is reported with the name of its stored or default
                        // response code and its stored message, or an empty string.
                        analytics.trackEvent(
                                AnalyticEventMeta(
                                        "purchase_product_fetch_failed",
                                        mapOf(
                                                "product" to error.id,
                                                "type" to error.type.value,
                                                "reason" to reason,
                                                "detailed_reason" to details,
                                        )
                                )
                        )
                    }

                    products + errors
                } catch (ex: BillingException) {
                    logger.i("load - failed")

                    emptyList()
                }
            }

    /**
     * Handles the outcome of a purchase flow. Every path ends by resuming pendingContinuation at
     * most once and then clearing it.
     */
    override suspend fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        logger.i("onPurchasesUpdated - result = $result, products = ${purchases?.flatMap { it.products }}")

        // Only one result can resolve the pending purchase, even if several products are reported.
        val purchaseList = purchases ?: emptyList()

        // A non-OK code and an empty or null list both take this path. An OK code with no
        // purchases also ends up in toPurchaseResult, where it is reported as purchase_failed.
        if (result.responseCode != BillingResponseCode.OK || purchaseList.isEmpty()) {
            logger.i("onPurchasesUpdated - not successful")

            if (purchaseList.isEmpty()) {
                val productId = pendingProduct?.id ?: "unknown"
                val purchaseResult =
                        toPurchaseResult(
                                result.responseCode,
                                result.debugMessage,
                                productId,
                                pendingProduct?.type
                        )
                pendingContinuation?.let { it.resumeIfActive(purchaseResult) }
            } else {
                // Each product yields its own cancelled or failed event, but only the first
                // product's result resumes the caller. Example: with products a and b and a non-OK
                // code, two events are tracked and the continuation receives a's result.
                purchaseList.flatMap { it.products }.forEachIndexed { index, productId ->
                    val purchaseResult =
                            purchaseResultOf(
                                    result,
                                    productId,
                                    pendingProduct?.type
                            )
                    if (index == 0) {
                        pendingContinuation?.let { it.resumeIfActive(purchaseResult) }
                    }
                }
            }

            logger.i("onPurchasesUpdated - done")
            // Cleared so that a later update cannot resume the same purchase again.
            pendingContinuation = null

            return
        }

        logger.i("onPurchasesUpdated - handling purchases")

        // Purchases are handled in order, and each one tracks its own events. results.first()
        // below is always present, because this path needs a non-empty list.
        val results = purchaseList.map { handlePurchase(it) }
        // fetch active purchases async
        activePurchasesCache.fetchActivePurchasesAsync(billingConnection, pendingProduct?.type)

        if (pendingProduct != null) {
            // Emits one TormeraPurchasedProduct for each product of each purchase.
            purchaseObserver.onUserPurchasedProducts(
                    purchaseList.flatMap { purchase ->
                        purchase.products.map { productId ->
                            TormeraPurchasedProduct(
                                    id = productId,
                                    orderID = purchase.orderId,
                                    purchaseToken = purchase.purchaseToken,
                                    quantity = purchase.quantity
                            )
                        }
                    }
            )
        }

        // The caller gets the first purchase's result even if a later purchase in the same update
        // is pending.
        pendingContinuation?.let { it.resumeIfActive(results.first()) }
        logger.i("onPurchasesUpdated - done")
        pendingContinuation = null
    }

    /**
     * On dismissal, refreshes active consumable purchases in the background.
     */
    override fun dismiss() {
        logger.i("dismiss")

        // fetch active purchases async
        activePurchasesCache.fetchActivePurchasesAsync(billingConnection, AssetType.CONSUMABLE)
    }

    /**
     * Runs the purchase flow in PurchaseCoroutine and suspends until it produces an AdResult.
     */
    internal suspend fun purchase(product: ProductInfo, listener: (AnalyticEventMeta) -> Unit, activity: Activity): AdResult =
            PurchaseCoroutine(this, product, listener, activity)()

    suspend fun confirmPurchase(product: TormeraPurchasedProduct) = purchaseConfirmer.confirmPurchase(product)

    /**
     * Fire-and-forget: the action runs in a new coroutine on ioDispatcher, and the caller gets no
     * handle to it.
     */
    fun onProductAdvertised(productId: String) {
        CoroutineScope(ioDispatcher).launch { KeyedSuspendAction(this@InAppPurchaseManager, productId).run() }
    }

    /**
     * Both steps use safe calls, so they do nothing if connectBilling has not set a client or
     * registration.
     */
    fun disconnect() {
        billingConnection.purchaseCallback?.block?.invoke()
        billingConnection.billingClient?.endConnection()
    }

    /**
     * Reports every product of one purchase. A PURCHASED state returns Success and caches the ids;
     * any other state returns Pending and caches nothing. A purchase with no products is reported
     * under the id unknown.
     */
    private suspend fun handlePurchase(purchase: Purchase): AdResult {
        val productIds = purchase.products.ifEmpty { listOf("unknown") }

        logger.i("handlePurchase - purchase = $purchase, products = $productIds")

        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // every product of the purchase is reported separately
                productIds.forEach { trackPurchase(purchase, it, getPurchaseDetails(purchase, it, pendingProduct?.type), PurchaseEventType.PURCHASED) }
            }
            else -> {
                logger.i("handlePurchase - not purchased, state = ${purchase.purchaseState}")
                productIds.forEach { trackPurchase(purchase, it, getPurchaseDetails(purchase, it, pendingProduct?.type), PurchaseEventType.PENDING) }

                return AdResult.Pending
            }
        }

        // Checking the first id is enough, because the list either holds the real ids or is
        // exactly [unknown], which is never cached.
        if (productIds.firstOrNull() != "unknown") {
            cache.addEntries(productIds)
        }

        return AdResult.Success(
                purchase.orderId,
                purchase.purchaseToken,
                purchase.quantity
        )
    }

    /**
     * Merges the live analytics flags with the purchase fields. The price fields are null when the
     * product details could not be resolved. The event goes through trackEvent, so eventListener
     * can intercept it.
     */
    private fun trackPurchase(purchase: Purchase, productId: String, purchaseData: PurchaseData?, eventType: PurchaseEventType) {
        val baseData = buildPurchaseData(productId, purchaseData?.productType)
        trackEvent(
                AnalyticEventMeta(
                        eventType.eventName,
                        baseData.toPayload() +
                                mapOf(
                                        "order_id" to purchase.orderId,
                                        "purchase_token" to purchase.purchaseToken,
                                        "purchase_timestamp" to purchase.purchaseTime.toString(),
                                        "state" to purchaseStateName(purchase.purchaseState),
                                        "price" to purchaseData?.price,
                                        "formatted_price" to String.format(Locale.ENGLISH, "%.2f", purchaseData?.formattedPrice),
                                        "currency_code" to purchaseData?.priceCurrencyCode,
                                        "price_amount_micros" to purchaseData?.priceAmountMicros.toString(),
                                        "quantity" to purchase.quantity.toString(),
                                ),
                        priority = Priority.HIGHEST,
                )
        )
    }

    /**
     * Any exception while resolving product details becomes null, so tracking goes ahead without
     * price data instead of failing the purchase.
     */
    private suspend fun getPurchaseDetails(
            purchase: Purchase,
            productId: String,
            type: AssetType?,
    ): PurchaseData? {
        return try {
            val productDetails =
                    productDetailsRepository.getProductDetailsWithFallback(
                            productId,
                            type
                    )
            productDetails?.let { with(BillingMapper) { purchase.toPurchaseRecord(it) } }
        } catch (ignored: Exception) {
            logger.i("getPurchaseDetails - productId = $productId")

            null
        }
    }

    /**
     * Reads one cache snapshot for all flags. Example: if pastPurchaseProductIds is null or empty,
     * isFirstTime is true. A product listed in pastAdvertisedPurchaseProductIds gets wasAdvertised
     * true.
     */
    internal fun buildPurchaseData(productId: String, type: AssetType?): PurchaseAnalyticData {
        val cacheSnapshot = cache.data
        val isFirst = cacheSnapshot.pastPurchaseProductIds.isNullOrEmpty()
        val wasAdvertised = cacheSnapshot.pastAdvertisedPurchaseProductIds.contains(productId)
        val isDuringAd = wasCalledOnConsumableShowAd.get()

        return PurchaseAnalyticData(
                productId = productId,
                type = type,
                isDuringAd = isDuringAd,
                wasAdvertised = wasAdvertised,
                isFirstTime = isFirst,
                isHistoric = false,
        )
    }

    /**
     * The listener is read once into a local, so the same value is both checked and called.
     */
    internal fun trackEvent(event: AnalyticEventMeta) {
        val listener = eventListener
        if (listener == null) {
            analytics.trackEvent(event)
        } else {
            listener(event)
        }
    }

    /**
     * Any state other than the three named ones maps to unknown.
     */
    private fun purchaseStateName(state: Int): String =
            when (state) {
                Purchase.PurchaseState.UNSPECIFIED_STATE -> "unspecified_state"
                Purchase.PurchaseState.PURCHASED -> "purchased"
                Purchase.PurchaseState.PENDING -> "pending"
                else -> "unknown"
            }

    private fun purchaseResultOf(
            result: BillingResult,
            productId: String,
            type: AssetType?,
    ): AdResult = toPurchaseResult(result.responseCode, result.debugMessage, productId, type)

    /**
     * Maps a non-success billing code to a result and an analytics event. USER_CANCELED gives
     * Cancelled. Every other code, OK included, gives Error, with the code's name as the reason
     * and the debug message or an empty string as the detail.
     */
    internal fun toPurchaseResult(
            responseCode: Int,
            debugMessage: String?,
            productId: String,
            type: AssetType?
    ): AdResult
    {
        val analyticData = buildPurchaseData(productId, type)

        return when (responseCode) {
            BillingResponseCode.USER_CANCELED -> {
                logger.i("handlePurchaseState - user canceled - productId = $productId")

                trackEvent(
                        AnalyticEventMeta(
                                "purchase_cancelled",
                                analyticData.toPayload(),
                                priority = Priority.HIGHEST
                        )
                )

                AdResult.Cancelled
            }
            else -> {
                logger.i("handlePurchaseState - failed")

                val reason = responseCodeName(responseCode)

                trackEvent(
                    AnalyticEventMeta(
                            "purchase_failed",
                            analyticData.toPayload() +
                                    mapOf(
                                            "reason" to reason,
                                            "detailed_reason" to (debugMessage ?: "")
                                    ),
                            priority = Priority.HIGHEST
                    )
                )

                AdResult.Error(reason, debugMessage ?: "")
            }
        }
    }

    /**
     * Loads purchase history for one type. A retryable failure throws, and syncPurchases catches
     * it. A non-retryable failure is reported as purchase_client_failed and returns an empty list,
     * so the sync still continues.
     */
    @Throws(BillingException::class)
    private suspend fun queryPastPurchasesForType(type: AssetType): List<PurchaseData> {
        logger.i("queryPastPurchasesForType - type = $type")

        val response = billingConnection.queryPurchaseHistory(type)

        if (response.billingResult.responseCode != BillingResponseCode.OK) {
            logger.i("queryPastPurchasesForType - failed - response = ${response.billingResult}")

            // retryable errors are thrown instead of being reported
            if (response.billingResult.isRetryable()) {
                throw Exception("Retry when possible")
            }

            val reason = response.billingResult.responseCodeName()

            analytics.trackEvent(
                            AnalyticEventMeta(
                                    "purchase_client_failed",
                                    mapOf(
                                            "reason" to reason,
                                            "detailed_reason" to (response.billingResult.debugMessage ?: "")
                                    ) +
                                            mapOf(
                                                    "product" to "unknown",
                                                    "type" to type.value,
                                                    "first_time" to false.toString(),
                                                    "during_ad" to false.toString(),
                                                    "was_advertised" to false.toString(),
                                                    "historical_purchase" to true.toString(),
                                            )
                            ),
            )

            // An empty result lets syncPurchases go on with the other type and still cache what it
            // found.
            return emptyList()
        }

        val rawHistoryList = response.items

        logger.i("queryPastPurchasesForType - purchaseHistoryList = $rawHistoryList")

        // An empty history skips the product-details fetch entirely.
        val purchaseHistoryList =
                if (rawHistoryList.isEmpty()) emptyList()
                else processHistoricalPurchases(type, rawHistoryList)

        logger.i("queryPastPurchasesForType - purchaseHistoryData = $purchaseHistoryList")

        return purchaseHistoryList
    }

    /**
     * Fetches product details in one batch for every product named by the records of this type. It
     * then builds one PurchaseData per product that has matching details. Example: a record with
     * products a and b, where only a has details, yields one entry for a. A null fetch result
     * drops every record.
     */
    private suspend fun processHistoricalPurchases(
            type: AssetType,
            purchaseHistoryList: List<PurchaseHistoryRecord>
    ): List<PurchaseData> {
        logger.i("processHistoricalPurchases - type = $type")

        // only records that name at least one product are processed
        val purchases =
                purchaseHistoryList.filter { purchase -> purchase.products.isNotEmpty() }

        val productDetailsList: List<ProductDetails> =
                productDetailsRepository.fetchProductDetailsPerType(
                        purchases.flatMap { purchase ->
                            purchase.products.map { productId ->
                                TypedIdentifier(
                                        productId,
                                        type
                                )
                            }
                        }
                )?.items ?: emptyList()

        return purchases.flatMap { purchase ->
            purchase.products.mapNotNull { productId ->
                val productDetail =
                        productDetailsList.find { item -> item.productId == productId }
                                ?: return@mapNotNull null

                purchase.toPurchaseData(productId, productDetail)
            }
        }
    }
}
