/*
 * Implements BillingQuery on top of a BillingClient. Purchase history is never queried; it returns
 * a fixed result with code -36 and no records. For product details, it looks up
 * queryProductDetailsAsync and the listener interface by name through reflection, then suspends. A
 * dynamic proxy listener later resumes the coroutine with the billing result and the
 * ProductDetails items read from the response object.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.reflect.Proxy

// Reflection-based wrapper: the product details listener type is resolved at runtime.
internal class BillingClientWrapper(
    private val billingClient: BillingClient,
    private val logger: Logger
) : BillingQuery {

    @Throws(BillingException::class)
    override suspend fun queryPurchaseHistory(type: AssetType): IapQueryInfo<PurchaseHistoryRecord> {
        logger.d("[v8] getPurchaseHistory - $type")
        // No billing call is made here; the caller always gets response code -36, this debug
        // message and an empty list.
        val result = BillingResult.newBuilder()
            .setResponseCode(-36)
            .setDebugMessage("Billing version 8")
            .build()
        return IapQueryInfo(result, emptyList())
    }

    /**
     * Class.forName throws ClassNotFoundException if the loaded billing library has no listener
     * interface with this name.
     */
    fun createProductDetailsListener(continuation: CancellableContinuation<IapQueryInfo<ProductDetails>>): Any {
        // Dynamic Proxy for Listener
        return Proxy.newProxyInstance(
            this::class.java.classLoader,
            arrayOf(Class.forName("com.android.billingclient.api.ProductDetailsResponseListener"))
        ) { _, method, args ->
            if (method.name == "onProductDetailsResponse") {
                // args[1] is read through reflection because its type is only known at runtime; it
                // must expose a getProductDetailsList method that returns a List.
                val billingResult = args[0] as BillingResult

                val resultObj = args[1]

                val productDetailsList = (resultObj.javaClass.getMethod("getProductDetailsList").invoke(resultObj) as List<*>)
                    .mapNotNull { item ->
                        item?.let {
                            try {
                                // Items that are not ProductDetails are dropped, so the result can
                                // be shorter than the response list.
                                if (ProductDetails::class.java.isAssignableFrom(it.javaClass)) it as ProductDetails else null
                            } catch (e: Exception) {
                                null
                            }
                        }
                    }

                // Resuming here is what ends the suspension begun in queryProductDetails.
                continuation.resumeIfActive(IapQueryInfo(billingResult, productDetailsList))
            }
            // Calls to any method other than onProductDetailsResponse do nothing and return null.
            null
        }
    }

    @Throws(BillingException::class)
    override suspend fun queryProductDetails(products: List<TypedIdentifier>, params: QueryProductDetailsParams): IapQueryInfo<ProductDetails> {
        // The request is described entirely by params, and the coroutine stays suspended until the
        // proxy listener resumes it.
        return suspendCancellableCoroutine { continuation ->
            logger.d("[v8] queryProductDetails")
            val listenerClass = Class.forName("com.android.billingclient.api.ProductDetailsResponseListener")
            val method = billingClient.javaClass.getMethod("queryProductDetailsAsync", QueryProductDetailsParams::class.java, listenerClass)

            val listener = createProductDetailsListener(continuation)

            // Reflection exceptions from invoke propagate out of the suspend block to the caller.
            method.invoke(billingClient, params, listener)
        }
    }
}
