package io.tormera.sdk

import android.content.Context
import io.tormera.stubserver.StubAdServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    @Test
    fun startSendsTheManifestRequestAndStoresItsAdsAndTheServerTime() = StartedSdk().use { sdk ->
        val request = sdk.server.manifestRequests().single()
        assertEquals("POST", request.method)
        assertEquals(StartedSdk.API_KEY, request.header("apiKey"))
        val cookie = ServiceContainer.idProvider(sdk.activity).cookie.userId
        // Each fragment is checked on its own, so the order of the query parameters does not
        // matter.
        listOf("bundle_id=${sdk.activity.packageName}", "cookie_id=$cookie", "impressions_count=0", "sdk_version=5.4.1", "tormera_enabled_value=unset")
            .forEach { assertTrue(request.query, request.query.contains(it)) }
        assertTrue(request.body, request.body.startsWith("{\"user_context\":{\"user_attributes\":") && request.body.contains("\"session_depth\":["))

        val ads = ServiceContainer.repository(sdk.activity).segments.pendingSegments.associateBy { it.id }
        assertEquals("com.example.puzzlequest", ads.getValue("ad-video-store").targetApp!!.storeId)
        assertEquals("gems_pack_small", ads.getValue("ad-video-iap").inAppPurchase!!.productId)
        assertEquals(Advertising.AdvertisingType.MRAID, ads.getValue("ad-html-iap").type)

        assertTrue(sdk.server.requests().any { it.method == "GET" && it.path == StubAdServer.SERVER_TIMESTAMP_PATH })
        val stored = ServiceContainer.storage(sdk.activity).generalStorage.serverTimeSync!!
        // Up to a minute may lie between the stored server time and the local clock.
        assertTrue("$stored", Math.abs(stored.serverTimestamp - System.currentTimeMillis()) < 60_000)
    }

    /** A reboot before any read of the server time neither loses the synced time nor turns it back. */
    @Test
    fun serverTimeGoesOnFromTheSyncAfterARebootWithNoReadBetween() = StandInBackend(RuntimeEnvironment.getApplication()).use { backend ->
        val storage = SharedPreferencesStorage(RuntimeEnvironment.getApplication().getSharedPreferences("Tormera", Context.MODE_PRIVATE), Logger("SharedPreferencesStorage"))
        // The lambda reads millisSinceBoot at each call, so lowering it from 5000 to 1000 reads
        // like a reboot; each clock() call builds a fresh ServerTimeSync with no in-memory state.
        var millisSinceBoot = 5_000L
        val clock = { ServerTimeSync(storage, backend.http, Dispatchers.IO, Logger("ServerTimeSync")) { millisSinceBoot } }
        runBlocking { clock().syncWithServer() }
        val synced = storage.generalStorage.serverTimeSync!!.serverTimestamp

        millisSinceBoot = 1_000L
        // With no read between sync and reboot, the time must equal the synced timestamp exactly:
        // not lost, and not moved back by the 4000 ms drop.
        assertEquals(synced, runBlocking { clock().currentTimeMillis() })
    }

    /** An error status, or an answer that is no manifest, reaches the game as the initialization failure. */
    @Test
    fun failedManifestAnswersFailInitialize() = StartedSdk(apiKey = null).use { sdk ->
        sdk.server.answer(StubAdServer.MANIFEST_PATH, 500, "", 1)
        // The 500 answer covers this single manifest request only, so the next answer can be set
        // independently.
        val error = sdk.initialize()!!
        assertEquals(InitError.Type.INTERNAL_ERROR to "500", error.type to error.message)

        // Status 200 with an HTML body passes the status check and fails in parsing instead.
        sdk.server.answer(StubAdServer.MANIFEST_PATH, 200, "<html>busy</html>", 1)
        val badJson = sdk.initialize()!!
        // Checked by prefix, since the message goes on after the reason text.
        assertTrue("${badJson.message}", badJson.message!!.startsWith(FailureReason.DATA_SERIALIZATION_FAILED.text()))
    }
}
