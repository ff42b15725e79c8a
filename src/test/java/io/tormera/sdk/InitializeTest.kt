/*
 * Robolectric tests of TormeraAds.initialize against StubAdServer through StartedSdk. A successful
 * start syncs server time once and stores four ads whose asset files are not empty. Malformed API
 * keys are rejected before any manifest request. A second initialize answers at once, and
 * initialize runs again after cleanup. A failed start against a closed server can be followed by a
 * successful one.
 */
package io.tormera.sdk

import io.tormera.stubserver.StubAdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    @Test
    fun initializeSyncsServerTimeAndStoresTheStandInsAdsWithTheirAssets() = StartedSdk().use { sdk ->
        assertEquals(1, sdk.server.requests().count { it.path == StubAdServer.SERVER_TIMESTAMP_PATH })
        val ads = ServiceContainer.repository(sdk.activity).segments.pendingSegments
        assertEquals(listOf("ad-html-iap", "ad-html-store", "ad-video-iap", "ad-video-store"), ads.map { it.id }.sorted())
        val root = AppFileStorage(sdk.activity, Logger("test")).rootPath
        // Each asset path is relative to AppFileStorage's root. File.length() is 0 for a missing
        // file, so the check needs each file to exist and hold data.
        assertTrue(ads.all { File(root, it.assetPath!!).length() > 0 })
    }

    @Test
    fun keyThatIsNotSixteenCharactersWithoutWhitespaceIsRejected() = StartedSdk(apiKey = null).use { sdk ->
        assertEquals(InitError.Type.INVALID_API_KEY, sdk.initialize("ABCDEFGHIJKLMNO")?.type)
        // This key has 16 characters, but the last one is a space, so it is still rejected.
        assertEquals(InitError.Type.INVALID_API_KEY, sdk.initialize("ABCDEFGHIJKLMNO ")?.type)
        // Both rejections happen before the SDK asks the server for a manifest.
        assertTrue(sdk.server.manifestRequests().isEmpty())
    }

    @Test
    fun secondCallAnswersAtOnceAndCleanupLetsInitializeRunAgain() = StartedSdk().use { sdk ->
        var answered = false
        TormeraAds.initialize(sdk.activity, StartedSdk.API_KEY, object : InitializationListener {
            override fun onInitialized() { answered = true }
            override fun onInitializationFailed(error: InitError) = Unit
        })
        // answered is already true when initialize returns, so an SDK that is already initialized
        // calls the listener synchronously.
        assertTrue(answered)
        TormeraAds.cleanup()
        assertNull(sdk.initialize())
        // There are two manifest requests: StartedSdk's start and the initialize after cleanup.
        assertEquals(2, sdk.server.manifestRequests().size)
    }

    @Test
    fun serverFailureReachesTheListenerAndInitializeCanStartOver() = StartedSdk(apiKey = null).use { sdk ->
        val down = StubAdServer.start().apply { close() }
        // Pointing the backend origin at the closed server makes initialize fail with
        // INTERNAL_ERROR.
        System.setProperty(ApiClient.BACKEND_ORIGIN_PROPERTY, down.origin())
        assertEquals(InitError.Type.INTERNAL_ERROR, sdk.initialize()?.type)
        System.setProperty(ApiClient.BACKEND_ORIGIN_PROPERTY, sdk.server.origin())
        // A null result means no InitError, so a failed initialize does not block a later one.
        assertNull(sdk.initialize())
    }
}
