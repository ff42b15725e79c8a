package io.tormera.sdk

import android.content.Context
import io.tormera.stubserver.StubAdServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {
    private lateinit var context: Context
    private lateinit var backend: StandInBackend

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        backend = StandInBackend(context)
    }

    @After
    fun tearDown() {
        backend.close()
    }

    /** An in-memory session whose only content is an empty ad tracker event store. */
    private val emptySession = object : GameSession {
        override fun getEvents(): EventService = object : EventService {
            override suspend fun loadEvents(): List<Event> = emptyList()
            override suspend fun clearIds(ids: List<String>) = Unit
            override fun showAd(
                adEvent: AdEvent, adType: AdType?, advertising: Advertising?, objectId: String?,
                flowParams: AdFlowParams?, segmentControlState: SegmentControlState?,
                connectionState: ConnectionState?, adFormat: AdFormat?, extra: Map<String, Any>?,
            ) = Unit
            override fun show(eventName: AdEvent, ad: Ad, connectionState: ConnectionState?, showOptions: AdFormat?) = Unit
            override fun schedule(action: () -> Unit) = BlockHolder {}
            override fun release() = Unit
        }
        override fun getDataSource(): AdFlowStorage = throw UnsupportedOperationException()
        override fun getState(): StorableEntryDao = throw UnsupportedOperationException()
        override fun getSegments(): SegmentStore = throw UnsupportedOperationException()
        override fun release() = Unit
    }

    @Test
    fun manifestRequestCarriesApiKeyAndParametersAndParsesIntoAds() = runBlocking {
        val storage = ServiceContainer.storage(context)
        val ids = SdkComponents().apply { cookie = CookieUserId(storage) }
        val fetcher = ManifestFetcher(
            "ABCDEFGHIJKLMNOP",
            ids,
            emptySession,
            backend.http,
            ServiceContainer.billingConfigCache(context),
            ServiceContainer.activePurchasesCache(context),
            ServiceContainer.userContextCache(context),
            ServiceContainer.sessionDepthCache(context),
            Logger("ManifestFetcher"),
        )

        val response = fetcher.loadManifest(context)

        val request = backend.server.manifestRequests().single()
        assertEquals("POST", request.method)
        assertEquals("ABCDEFGHIJKLMNOP", request.header("apiKey"))
        assertTrue(request.query, request.query.contains("bundle_id=${context.packageName}"))
        assertTrue(request.query, request.query.contains("cookie_id=${ids.cookie.userId}"))
        assertTrue(request.query, request.query.contains("impressions_count=0"))
        assertTrue(request.query, request.query.contains("sdk_version=5.4.1"))
        assertTrue(request.body, request.body.contains("\"user_context\"") && request.body.contains("\"session_depth\""))

        assertEquals(200, response.responseCode)
        val manifest = response.manifest
        assertEquals("stand-in-token-1", manifest.token)
        assertEquals(3600, manifest.meta.ttl)
        assertEquals(20, manifest.config.tracker!!.limit)
        val ads = manifest.ads!!.map { it.toAdvertising() }
        assertEquals(listOf("ad-video-store", "ad-html-store", "ad-video-iap", "ad-html-iap"), ads.map { it.id })
        assertEquals(
            listOf(Advertising.AdvertisingType.VAST, Advertising.AdvertisingType.MRAID),
            ads.mapNotNull { it.type }.distinct(),
        )
        assertNotNull(ads[0].targetApp)
        assertEquals("gems_pack_small", ads[2].inAppPurchase!!.productId)
        assertTrue(ads[0].source.high, ads[0].source.high.startsWith(backend.server.origin() + "/assets/"))
    }

    @Test
    fun serverTimeIsSyncedAndStored() = runBlocking {
        val storage = ServiceContainer.storage(context)
        val sync = ServerTimeSync(storage, backend.http, Dispatchers.IO, Logger("ServerTimeSync"), TimeProvider)

        sync.syncWithServer()

        val serverTime = sync.currentTimeMillis()
        assertNotNull(serverTime)
        assertTrue(Math.abs(serverTime!! - System.currentTimeMillis()) < 60_000)
        assertNotNull(storage.generalStorage.serverTimeSync)
        assertEquals("GET", backend.server.requests().single { it.path == StubAdServer.SERVER_TIMESTAMP_PATH }.method)
    }

    @Test
    fun errorStatusBecomesCodeException() {
        val request = HttpRequestBuilder(url = "https://api.prod.adsdk.example/api/v1/unknown/").build()

        val error = assertThrows(SdkException.CodeException::class.java) {
            runBlocking { backend.http.execute(request) }
        }

        assertEquals("404", error.message)
    }
}
