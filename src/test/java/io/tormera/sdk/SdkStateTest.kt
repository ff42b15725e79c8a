/*
 * Robolectric tests of SDK-wide state after a StartedSdk start. A registered NetworkObserver hears
 * the current state at once and then each change until cleanup, and the manifest is fetched again
 * on return online. updateUserContext stores attributes and sends them with the refetched
 * manifest. The synchronizers still fetch and send postbacks after a pause and resume.
 * Capabilities are read from the manifest, and the environment type and privacy settings appear in
 * the manifest query. Connectivity changes go through the shadow ConnectivityManager's
 * default-network flag and its registered callbacks.
 */
package io.tormera.sdk

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkStateTest {
    @Test
    fun networkObserverHearsTheCurrentStateThenEachChangeUntilCleanup() = StartedSdk().use { sdk ->
        val heard = CopyOnWriteArrayList<Boolean>()
        TormeraAds.registerNetworkObserver(sdk.activity, object : NetworkObserver {
            override fun onNetworkChange(connected: Boolean) { heard += connected }
        })
        // The first value is heard before registerNetworkObserver returns, with no wait.
        assertEquals(listOf(true), heard)

        val connectivity = sdk.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // Sets the default network's active flag, then calls onAvailable or onLost on every
        // registered callback, including the SDK's own.
        fun connect(online: Boolean) {
            shadowOf(connectivity).setDefaultNetworkActive(online)
            shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
        }
        connect(false)
        sdk.waitUntil { heard == listOf(true, false) }
        connect(true)
        // Back online, the manifest is fetched again.
        sdk.waitUntil { heard == listOf(true, false, true) && sdk.server.manifestRequests().size == 2 }

        TormeraAds.cleanup()
        connect(false)
        // After cleanup the connection manager still follows the change, but the observer must
        // hear nothing more.
        sdk.waitUntil { !ServiceContainer.connectionManager(sdk.activity).state.connected }
        assertEquals(listOf(true, false, true), heard)
    }

    @Test
    fun userContextIsStoredAndSentWithTheRefetchedManifest() = StartedSdk().use { sdk ->
        TormeraAds.updateUserContext(sdk.activity, mapOf("tier" to "gold"))
        // The second manifest request is the refetch that updateUserContext causes.
        sdk.waitUntil { sdk.server.manifestRequests().size == 2 }
        assertEquals(mapOf("tier" to "gold"), ServiceContainer.userContextCache(sdk.activity).get().userAttributes)
        val body = sdk.server.manifestRequests()[1].body
        // The attributes are nested under user_context.user_attributes in the JSON body.
        assertTrue(body, body.contains("\"user_context\":{\"user_attributes\":{\"tier\":\"gold\"}}"))
    }

    /** A host's pause and resume of the SDK's synchronizers leaves them refetching and sending postbacks. */
    @Test
    fun synchronizersSyncAgainAfterPauseAndResume() = StartedSdk().use { sdk ->
        val core = TormeraAds::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as SdkCore
        // Pausing and resuming directly shows whether resume alone restarts both the refetch and
        // the postbacks.
        core.synchronizer.pause()
        core.synchronizer.resume()

        TormeraAds.updateUserContext(sdk.activity, mapOf("tier" to "gold"))
        sdk.waitUntil { sdk.server.manifestRequests().size == 2 }
        val repository = ServiceContainer.repository(sdk.activity)
        val ad = repository.segments.pendingSegments.single { it.id == "ad-video-store" }
        repository.events.recordAdEvent(AdEvent.IMPRESSION, Ad(AdType.INTERSTITIAL, "object-1", ad, AdFlowParams.AutomaticFlowParams(), SegmentControlState.NOT_NEEDED, emptyMap()))
        // The & after object-1 makes the match exact, so a click_id such as object-10 would not
        // satisfy it.
        sdk.waitUntil { sdk.server.postbacks().any { it.query.contains("click_id=object-1&") } }
    }

    @Test
    fun capabilitiesFollowTheManifest() = StartedSdk().use { sdk ->
        assertEquals(TormeraCapabilities(false, "not_needed", false), TormeraAds.getCapabilities(sdk.activity))
    }

    @Test
    fun settingsAndEnvironmentTypeAreSentWithTheManifestRequest() = StartedSdk(apiKey = null).use { sdk ->
        TormeraAds.setEnvironmentType("staging")
        TormeraAds.getSettings().privacy.doNotSell = true
        TormeraAds.getSettings().privacy.hasUserConsent = true
        try {
            sdk.initialize()
            val query = sdk.server.manifestRequests().single().query
            // The parameters must appear in this order and next to each other.
            assertTrue(query, query.contains("environment_type=staging&tormera_enabled_value=unset&consent_do_not_sell=true&consent_has_user_consent=true"))
        } finally {
            TormeraAds.environmentType = null
            TormeraAds.getSettings().privacy.doNotSell = false
            TormeraAds.getSettings().privacy.hasUserConsent = false
        }
    }
}
