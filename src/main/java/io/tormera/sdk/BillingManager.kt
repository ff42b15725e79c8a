/*
 * Wraps a Google Play BillingClient for the SDK: purchase updates are forwarded to the update
 * handler on ioDispatcher, product and history queries are delegated to queryClient, and purchase
 * flows are launched on billingClient. reconnect suspends until startConnection reports back,
 * passes the outcome to the caller's onResult, and lets maybeRetryConnection schedule further
 * attempts. Retry state (retryCount, retryInProgress) is shared across attempts and reset on any
 * non-retriable result. billingClient and queryClient must be assigned before use; while they are
 * null, calls end in BillingException or a not-initialized failure result.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean

internal class BillingManager(
    internal val context: Context,
    internal val breathMonitor: BreathMonitor,
    private val purchaseListener: BillingUpdateHandler,
    private val analytics: AdFlowStorage,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : PurchasesUpdatedListener {
    /**
     * Until this is assigned, reconnect resumes with a failure, getBillingConfig resumes with its
     * not-initialized result, and launchPurchaseFlow throws BillingException.
     */
    internal var billingClient: BillingClient? = null
    /**
     * Product and history queries run through this object; the manager only builds the request
     * parameters and turns a null client into BillingException.
     */
    internal var queryClient: BillingQuery? = null
    /**
     * Counts retries scheduled in a row; maybeRetryConnection increments it and resets it to 0 on
     * a non-retriable result or once it has reached maxRetries.
     */
    internal var retryCount = 0
    private val maxRetries = 3
    private val retryInProgress = AtomicBoolean(false)
    internal var purchaseCallback: ObserverRegistry.Subscription? = null

    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        // Forwarding happens in a fresh scope on ioDispatcher, so the billing callback returns
        // without waiting for the handler to finish.
        CoroutineScope(ioDispatcher).launch {
            purchaseListener.onPurchasesUpdated(result, purchases)
        }
    }

    @Throws(BillingException::class)
    suspend fun queryProductDetails(products: List<TypedIdentifier>): IapQueryInfo<ProductDetails> {
        // Each identifier becomes one product entry carrying its id and its type converted to the
        // billing type string.
        val productList = products.map { product ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.id)
                .setProductType(product.type.toBillingTypeString())
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // A null queryClient makes callers get BillingException rather than an empty result.
        return queryClient?.queryProductDetails(products, params)
            ?: throw BillingException("Client not initialized")
    }

    @Throws(BillingException::class)
    suspend fun queryPurchaseHistory(productType: AssetType): IapQueryInfo<PurchaseHistoryRecord> =
        queryClient?.queryPurchaseHistory(productType)
            ?: throw BillingException("Client not initialized")

    suspend fun reconnect(onResult: suspend (ReconnectionResult) -> Unit): ReconnectionResult =
        suspendCancellableCoroutine { continuation ->
            logger.d { "reconnect - attempt = $retryCount" }
            try {
                // Without a client the call resumes at once with code -34; onResult is not called
                // and no retry is scheduled.
                if (billingClient == null) {
                    // SDK-specific code: no billing client
                    continuation.resumeIfActive(
                        ReconnectionResult(
                            ConnectionEvent.ON_CONNECTION_FAILED,
                            -34,
                            "Client not initialized",
                        ),
                    )
                    return@suspendCancellableCoroutine
                }

                billingClient?.startConnection(
                    object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            CoroutineScope(ioDispatcher).launch {
                                logger.d { "reconnect - onBillingSetupFinished = $billingResult" }
                                // Only an OK response maps to ON_CONNECTED; any other code is
                                // reported as a failure that keeps the library's code and debug
                                // message.
                                val result =
                                    ReconnectionResult(
                                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) ConnectionEvent.ON_CONNECTED else ConnectionEvent.ON_CONNECTION_FAILED,
                                        billingResult.responseCode,
                                        billingResult.debugMessage,
                                    )
                                // Here onResult runs before the retry decision, while the
                                // disconnect path below decides on a retry first; in both paths
                                // the suspended reconnect resumes only after both steps.
                                onResult(result)
                                maybeRetryConnection(result, onResult)
                                continuation.resumeIfActive(result)
                            }
                        }

                        override fun onBillingServiceDisconnected() {
                            CoroutineScope(ioDispatcher).launch {
                                logger.d { "reconnect - onBillingServiceDisconnected" }
                                // SDK-specific code: service disconnected
                                val result =
                                    ReconnectionResult(
                                        ConnectionEvent.ON_CONNECTION_FAILED,
                                        -33,
                                        "Billing service disconnected",
                                    )
                                maybeRetryConnection(result, onResult)
                                onResult(result)
                                continuation.resumeIfActive(result)
                            }
                        }
                    },
                )
            } catch (ex: Exception) {
                // A throw from startConnection is logged as a purchase_client_failed analytics
                // event and resolved with code -35, without calling onResult or scheduling a
                // retry.
                analytics.trackEvent(
                    AnalyticEventMeta(
                        "purchase_client_failed",
                        mapOf(
                            "reason" to "failed_to_connect",
                            "detailed_reason" to (ex.message ?: ""),
                        ),
                    ),
                )
                // SDK-specific code: connection attempt threw
                continuation.resumeIfActive(
                    ReconnectionResult(
                        ConnectionEvent.ON_CONNECTION_FAILED,
                        -35,
                        "Client error: ${ex.message}",
                    ),
                )
            }
        }

    suspend fun getBillingConfig(params: GetBillingConfigParams): IapQueryInfoSingle<BillingConfig?> =
        suspendCancellableCoroutine { continuation ->
            billingClient?.getBillingConfigAsync(params) { result, config ->
                continuation.resumeIfActive(IapQueryInfoSingle(result, config))
            } ?: continuation.resumeWithNotInitialized()
        }

    @Throws(BillingException::class)
    fun launchPurchaseFlow(
        activity: Activity,
        product: ProductDetails,
        offer: String?,
    ): BillingResult {
        if (billingClient == null) {
            throw BillingException("Client not initialized")
        }

        val details =
            BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(product)
        // Offer tokens are applied only to subscriptions; for in-app products the offer argument
        // is ignored.
        if (product.productType == BillingClient.ProductType.SUBS && offer != null) {
            details.setOfferToken(offer)
        }
        val productDetailsParamsList = listOf(details.build())
        val flowParams =
            BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
        // Account and profile identifiers come from the global purchase settings and are attached
        // only when they are non-null.
        val purchaseSettings = TormeraAds.getSettings().purchase
        purchaseSettings.accountIdentifier?.let {
            flowParams.setObfuscatedAccountId(it)
        }
        purchaseSettings.profileIdentifier?.let {
            flowParams.setObfuscatedProfileId(it)
        }
        return billingClient!!.launchBillingFlow(activity, flowParams.build())
    }

    private companion object {
        // Response codes after which a reconnection is retried
        private val noInternetErrors =
            listOf(
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.NETWORK_ERROR,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.ERROR,
                -33,
            )

        private fun BillingManager.maybeRetryConnection(
            result: ReconnectionResult,
            onResult: suspend (ReconnectionResult) -> Unit,
        ) {
            logger.d { "maybeRetryBillingServiceConnectionAsync - result = $result" }
            // With maxRetries 3, suppose NETWORK_ERROR keeps arriving starting from retryCount 0.
            // Retries are scheduled at counts 0, 1 and 2, which raise the count to 3. The fourth
            // failure hits the max-retries branch, which resets the count to 0.
            val canRetryConnection = retryCount < maxRetries
            when {
                result.statusCode !in noInternetErrors -> {
                    logger.d { "Retry after a failure ignored: result is not retriable" }
                    retryCount = 0
                    retryInProgress.set(false)
                }
                !canRetryConnection -> {
                    logger.d { "Retry after a failure ignored: max retries reached" }
                    retryCount = 0
                    retryInProgress.set(false)
                }
                else -> {
                    retryInProgress.set(true)
                    retryCount += 1
                    // The retry runs in its own scope on ioDispatcher and receives the same
                    // onResult, so later attempts report to the same callback.
                    CoroutineScope(ioDispatcher)
                        .launch {
                            retryWithBackoff(onResult)
                        }
                }
            }
        }
    }
}
