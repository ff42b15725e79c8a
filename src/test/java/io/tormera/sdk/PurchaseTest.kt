/*
 * Robolectric tests of buying from in-app-purchase ads and of confirming purchases, each run
 * against a StartedSdk that is created before the test and closed after it. PaidClient takes the
 * place of the Play Billing client in the SDK's InAppPurchaseManager, which is read by reflection
 * from TormeraAds' private instance field. connectPaidClient sends the game to the background and
 * back so that the stored ad's product loads. pressBuy then drives InAppPurchaseAction's buy
 * handler to an AdResult. The tests cover an unpaid purchase through Play's own client, a paid
 * purchase reaching a PurchaseObserver, and confirmPurchase consuming one token while
 * acknowledging both.
 */
package io.tormera.sdk

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Buying from an in-app-purchase ad (issue 10), from TormeraAds.initialize against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Set in setUp before each test and closed in tearDown after it, even when the test fails.
     */
    private lateinit var sdk: StartedSdk

    @Before
    fun setUp() {
        sdk = StartedSdk()
    }

    @After
    fun tearDown() = sdk.close()

    /**
     * The field is read again on every access. Casting a null instance to SdkCore throws, so this
     * works only after initialize.
     */
    private val purchases: InAppPurchaseManager
        get() = (TormeraAds::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as SdkCore).inAppPurchaseManager

    /**
     * Throws NoSuchElementException when no active segment sells the product, for example before
     * its product has loaded.
     */
    private fun storedAd(productId: String) =
        ServiceContainer.repository(sdk.activity).segments.activeSegments.first { it.inAppPurchase?.productId == productId }

    /** Hands the program the paid client, then the game goes to the background and back: the ads' products load. */
    private fun connectPaidClient(): PaidClient {
        // The manager's billingConnection is the listener PaidClient delivers purchases to, so
        // finished purchases return to the manager.
        val client = PaidClient(purchases.billingConnection)
        runBlocking { purchases.connectBilling(client) }
        // Idling the main looper for one second between stop and start lets the work posted on
        // going to the background run before the game comes back.
        sdk.game.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        sdk.game.start().resume()
        // The wait ends only when the gems_pack_small ad's product has reached Product.Loaded; the
        // test then holds the client to read what it recorded.
        sdk.waitUntil { storedAd("gems_pack_small").inAppPurchase is Product.Loaded }
        return client
    }

    /** Presses the ad's buy button: the handler the end screen and the banner button call. */
    private fun pressBuy(productId: String): AdResult {
        // The ad wraps the stored segment with ManualFlowParams for the same product id, as a
        // manually shown rewarded ad.
        val ad = Ad(AdType.REWARDED, "ad-1", storedAd(productId), AdFlowParams.ManualFlowParams(productId), SegmentControlState.NOT_NEEDED, emptyMap())
        val button = InAppPurchaseAction(Logger("Buy"), ServiceContainer.repository(sdk.activity), ad, purchases, Dispatchers.IO)
        var result: AdResult? = null
        // The result callback may come on another thread, so the test waits until result is set.
        button.handleOnlineAppStoreClick(sdk.activity, AdAction.TAP, null) { result = it }
        sdk.waitUntil { result != null }
        return result!!
    }

    @Test
    fun buyButtonWithoutPlayEndsUnpaidAndReportsIt() {
        connectPaidClient()
        // The ad's product is known now; Play's own client (no Play Store here) answers the purchase.
        runBlocking { purchases.connectBilling() }

        val result = pressBuy("gems_pack_small")

        // The message shows the actual result when the assertion fails.
        assertTrue("$result", result is AdResult.Error)
        // The failure must also reach the server as a priority upload whose body holds the
        // purchase_failed event.
        sdk.waitUntil { sdk.server.priorityUploads().any { it.body.contains("\"purchase_failed\"") } }
    }

    @Test
    fun paidPurchaseReachesPurchaseObservers() {
        val heard = CopyOnWriteArrayList<TormeraPurchasedProduct>()
        TormeraAds.registerPurchaseObserver(object : PurchaseObserver {
            override fun onUserPurchasedProducts(products: List<TormeraPurchasedProduct>) {
                // Observers must be called on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                heard += products
            }
        })
        val client = connectPaidClient()

        val result = pressBuy("gems_pack_small")

        assertTrue("$result", result is AdResult.Success)
        // launchBillingFlow was called once, for the pressed product.
        assertEquals(listOf("gems_pack_small"), client.launched)
        sdk.waitUntil { heard.isNotEmpty() }
        // The expected fields follow PaidClient's purchase JSON: order-, token- plus the id, and
        // quantity 1.
        assertEquals(listOf(TormeraPurchasedProduct("gems_pack_small", "order-gems_pack_small", "token-gems_pack_small", 1)), heard)
    }

    @Test
    fun confirmPurchaseConsumesAConsumableAndOnlyAcknowledgesTheRest() {
        // Only the client is connected; no product is loaded, since confirmPurchase works from the
        // token alone.
        val client = PaidClient(purchases.billingConnection)
        runBlocking { purchases.connectBilling(client) }

        TormeraAds.confirmPurchase(TormeraPurchasedProduct("gems_pack_small", "order-1", "token-gems", 1))
        TormeraAds.confirmPurchase(TormeraPurchasedProduct("remove_ads", "order-2", "token-ads", 1))

        // The map of unconfirmed purchases is keyed by purchase token.
        val stored = ServiceContainer.purchaseCache(sdk.activity).data.nonConfirmedPurchases
        sdk.waitUntil { listOf("token-gems", "token-ads").all { stored[it]?.state == AcknowledgementState.DONE } }
        assertEquals(setOf("token-gems", "token-ads"), client.acknowledged.toSet())
        // Both tokens are acknowledged, but only the gems token is consumed as well, so remove_ads
        // stays owned.
        assertEquals(listOf("token-gems"), client.consumed)
    }

    /**
     * A Play Billing client that is paid: it connects, knows the stand-in manifest's two products
     * and completes every purchase flow, delivering the purchase after launchBillingFlow returned.
     */
    private class PaidClient(private val listener: PurchasesUpdatedListener) : BillingClient() {
        /**
         * These lists may be written on threads other than the test's, so they are
         * CopyOnWriteArrayLists.
         */
        val launched = CopyOnWriteArrayList<String>()
        val acknowledged = CopyOnWriteArrayList<String>()
        val consumed = CopyOnWriteArrayList<String>()
        /**
         * One OK BillingResult answers every call.
         */
        private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        /**
         * ProductDetails is built from JSON through its non-public String constructor.
         * priceAmountMicros 990000 divided by 1,000,000 gives 0.99, which matches formattedPrice.
         */
        private fun details(id: String) = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }
            .newInstance("""{"productId":"$id","type":"inapp","title":"$id","name":"$id","description":"$id",
                "oneTimePurchaseOfferDetails":{"formattedPrice":"€0.99","priceAmountMicros":990000,"priceCurrencyCode":"EUR","offerIdToken":"offer-$id"}}""")

        override fun startConnection(listener: BillingClientStateListener) {
            // Setup finishes on a new thread, so the callback arrives after startConnection has
            // returned.
            thread { listener.onBillingSetupFinished(ok) }
        }
        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun endConnection() = Unit
        /**
         * Returns both products whatever the params ask for, answering before the call returns.
         */
        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
            listener.onProductDetailsResponse(ok, listOf(details("gems_pack_small"), details("remove_ads")))
        /**
         * The empty history and purchase lists leave nothing owned to restore.
         */
        override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) =
            listener.onPurchaseHistoryResponse(ok, emptyList())
        override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
            listener.onPurchaseHistoryResponse(ok, emptyList())
        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(ok, emptyList())
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(ok, emptyList())
        /**
         * The billing config is built by the same reflective constructor, with country DE.
         */
        override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) =
            listener.onBillingConfigResponse(ok, BillingConfig::class.java.getDeclaredConstructor(String::class.java)
                .apply { isAccessible = true }.newInstance("""{"countryCode":"DE"}"""))
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            // Billing 7.1.1's obfuscated getters: the flow's product list and each entry's details.
            val id = (params.zzh().single() as BillingFlowParams.ProductDetailsParams).zza().productId
            // Records the launched product id for paidPurchaseReachesPurchaseObservers.
            launched += id
            // The purchase is delivered on a new thread 300 ms after the launch returns OK, so the
            // SDK has to take it as a separate update.
            thread {
                Thread.sleep(300)
                // The purchase's token is token- plus the product id, which is what the tests look
                // for.
                val purchase = Purchase("""{"orderId":"order-$id","productId":"$id","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$id","quantity":1}""", "")
                listener.onPurchasesUpdated(ok, mutableListOf(purchase))
            }
            return ok
        }
        /**
         * Records the token and answers OK synchronously.
         */
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            acknowledged += params.purchaseToken
            listener.onAcknowledgePurchaseResponse(ok)
        }
        /**
         * Records the token and echoes it back with OK.
         */
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            consumed += params.purchaseToken
            listener.onConsumeResponse(ok, params.purchaseToken)
        }
        /**
         * Every feature is reported as supported.
         */
        override fun isFeatureSupported(feature: String) = ok
        /**
         * The remaining members return OK or do nothing; the async ones never call their
         * listeners.
         */
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = ok
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = ok
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = ok
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = Unit
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = Unit
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = Unit
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = Unit
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = Unit
    }
}
