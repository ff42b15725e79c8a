/*
 * Robolectric and Compose tests of TormeraAds.showInterstitial and isAdReady. The first test plays
 * a video interstitial through its end screen and taps install to open the store. It checks the
 * order of the listener's events, then shows the next ad, an HTML page in a WebViewAd, and closes
 * it with back once skipping is allowed. The other tests check isAdReady before and after
 * initialize, for in-app-purchase products and with no stored segments, and the failure each call
 * reports. The assertions read HeardShow's heard entries as strings such as impression followed by
 * an id, or failed followed by an error type.
 */
package io.tormera.sdk

import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowInterstitialTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun interstitialPlaysItsVideoAndEndScreenThenTheNextAdShows() = StartedSdk().use { sdk ->
        val show = HeardShow()
        // An ad is ready at once after StartedSdk's start.
        assertTrue(TormeraAds.isAdReady())
        TormeraAds.showInterstitial(sdk.activity, show)
        val screen = sdk.openAdScreen()
        sdk.play(compose) { compose.shows("endScreenInstallButton_AdActivity") }
        // The end screen's title is the store name the player is shown, not the store id.
        compose.onNodeWithText("Puzzle Quest Demo").assertExists()
        compose.onNodeWithTag("endScreenInstallButton_AdActivity").performClick()
        // The install tap finishes the ad screen before the store intent is read.
        sdk.waitUntil { screen.get().isFinishing }
        assertEquals(Uri.parse("market://details?id=com.example.puzzlequest"), shadowOf(screen.get()).nextStartedActivity.data)
        screen.close()
        sdk.waitUntil { "completed" in show.heard }
        // The first event is the impression with its id, which differs on every run, so only its
        // prefix is checked.
        assertTrue(show.heard[0].startsWith("impression "))
        assertEquals(listOf("start", "first_quartile", "midpoint", "third_quartile", "action click", "completed"), show.heard.drop(1))

        // The SDK can show again: the next ad in turn is the HTML one; back closes it once skipping is allowed.
        val next = HeardShow()
        // The extra ad_trigger_type parameter goes along with this second show.
        TormeraAds.showInterstitial(sdk.activity, next, mapOf("ad_trigger_type" to "override"))
        val html = sdk.openAdScreen()
        // The cast fails if the second ad is not the HTML one.
        val page = (html.get().viewModel.adPlayer as WebViewAd).webView
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("<html"))
        // Back is pressed only once skipping is allowed.
        sdk.waitUntil { html.get().viewModel.isSkipAllowed.value }
        html.get().onBackPressedDispatcher.onBackPressed()
        sdk.closeEndScreen(compose, html)
        sdk.waitUntil { "completed" in next.heard }
    }

    @Test
    fun isAdReadyAnswersForTheStoredAds() = StartedSdk(apiKey = null).use { sdk ->
        assertFalse(TormeraAds.isAdReady())
        sdk.initialize()
        assertTrue(TormeraAds.isAdReady())
        // In-app purchase ads need their product from billing, which answers nothing here.
        assertFalse(TormeraAds.isAdReady("gems_pack_small"))
        assertFalse(TormeraAds.isAdReady("no_such_product"))
        // With every pending segment removed, nothing is ready.
        runBlocking { ServiceContainer.repository(sdk.activity).getSegments().run { removeSegments(pendingSegments) } }
        assertFalse(TormeraAds.isAdReady())
    }

    @Test
    fun showFailuresReachTheListener() = StartedSdk(apiKey = null).use { sdk ->
        val show = HeardShow()
        // This call comes before initialize, so it fails with NOT_INITIALIZED.
        TormeraAds.showInterstitial(sdk.activity, show)
        sdk.initialize()
        TormeraAds.showInterstitial(sdk.activity, show)
        // The second show right after the first fails with ALREADY_SHOWING while the first is
        // still showing.
        TormeraAds.showInterstitial(sdk.activity, show)
        sdk.openAdScreen().close()
        sdk.waitUntil { "completed" in show.heard }
        // In-app purchase ads need their product from billing, which answers nothing here.
        TormeraAds.showInterstitial(sdk.activity, "gems_pack_small", show)
        // heard.size counts every event so far, so each wait ends only after the newest failure
        // has arrived.
        sdk.waitUntil { show.heard.size == 5 }
        runBlocking { ServiceContainer.repository(sdk.activity).getSegments().run { removeSegments(pendingSegments) } }
        TormeraAds.showInterstitial(sdk.activity, show)
        sdk.waitUntil { show.heard.size == 6 }
        // Only the failures are compared, in the order the calls were made.
        assertEquals(listOf("failed NOT_INITIALIZED", "failed ALREADY_SHOWING", "failed NO_AD_DATA_LOADED", "failed NO_AD_CACHED"), show.heard.filter { it.startsWith("failed") })
    }
}
