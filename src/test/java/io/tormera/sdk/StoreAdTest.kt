/*
 * Drives the SDK through the game's activity with StartedSdk to check that store ads open the
 * store page. The first test shows a banner, cuts the network with connect, taps the banner's
 * button and checks that nothing starts while offline and that the banner id is kept in storage.
 * Once the network returns, a chaser view appears and its button starts the market intent. The
 * second test shows a rewarded ad with Compose's clock under manual control and taps its install
 * button.
 */
package io.tormera.sdk

import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreAdTest {
    /**
     * The empty rule launches no activity of its own; it supplies the clock and node lookups for
     * the Compose content of the SDK's ad screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val impressions = mutableListOf<String>()
    private val listener = object : AdViewListener {
        override fun onShowImpression(impressionId: String) { impressions += impressionId }
        override fun onShowFailed(error: ShowError) = Unit
    }

    @Test
    fun storeAdTappedOfflineIsRemindedByTheChaserOnceOnlineAndItsButtonOpensTheStore() = StartedSdk().use { sdk ->
        val banner = TormeraAds.createBanner(sdk.activity, listener)!!
        sdk.activity.addContentView(banner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Waiting for an impression ensures the banner holds an ad before the network is taken
        // away.
        sdk.waitUntil { impressions.isNotEmpty() }

        sdk.connect(online = false)
        banner.findViewById<View>(R.id.pg_banner_cta_fl)!!.performClick()
        sdk.waitUntil { ServiceContainer.storage(sdk.activity).hasBanner("ad-video-store") }
        // No started intent while offline: the tap only records the banner.
        assertNull(shadowOf(sdk.activity).nextStartedActivity)

        sdk.connect(online = true)
        sdk.waitUntil { sdk.activity.findViewById<View>(R.id.pg_chaser_root_view) != null }
        assertEquals("Puzzle Quest Demo", sdk.activity.findViewById<TextView>(R.id.pg_chaser_product_name_tv)!!.text)
        sdk.activity.findViewById<View>(R.id.pg_chaser_cta_fl)!!.performClick()
        sdk.waitUntil { sdk.activity.findViewById<View>(R.id.pg_chaser_root_view) == null }
        assertEquals(Uri.parse("market://details?id=com.example.puzzlequest"), shadowOf(sdk.activity).nextStartedActivity.data)
    }

    @Test
    fun rewardedStoreAdsInstallButtonOpensTheStorePage() = StartedSdk().use { sdk ->
        compose.mainClock.autoAdvance = false
        val show = HeardShow()
        TormeraAds.showRewarded(sdk.activity, show)
        val screen = sdk.openAdScreen()
        sdk.play(compose) { "start" in show.heard }
        compose.onNodeWithTag("installButton_AdActivity").performClick()
        sdk.play(compose) { shadowOf(screen.get()).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("market://details?id=com.example.puzzlequest"), shadowOf(screen.get()).nextStartedActivity.data)
    }
}

/** Takes the device's network away or gives it back, as Android tells the SDK's monitor. */
internal fun StartedSdk.connect(online: Boolean) {
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
    val network = connectivity.allNetworks.first()
    shadowOf(connectivity).setDefaultNetworkActive(online)
    // Every registered callback hears about the same first network, so any monitor the SDK
    // registered sees the change.
    shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
    // Returns only once the SDK's connection state matches, so the caller's next step runs with
    // the change applied.
    waitUntil { ServiceContainer.connectionManager(activity).state.connected == online }
}
