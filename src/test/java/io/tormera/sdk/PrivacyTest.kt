/*
 * Compose-based Robolectric tests of the privacy and offline paths on the ad screen. In each, an
 * interstitial is shown and played until the listener hears start. The first test follows the info
 * button to the privacy policy in BrowserActivity, checking the loaded URL online and the
 * no-connection note offline. The second taps install while offline and gets the system settings
 * offered, without the show failing. frames steps the looper and Compose's clock one frame per
 * check, because the Compose clock never advances by itself here.
 */
package io.tormera.sdk

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import io.tormera.sdk.open.ads.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    /**
     * An empty rule launches no activity; it finds the Compose content of the activities the test
     * starts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before
    fun clockRunsOnlyWithThePlayer() { compose.mainClock.autoAdvance = false }

    /**
     * fetchSemanticsNodes returns an empty list when no node has the tag, so this checks for the
     * tag without failing the test.
     */
    private fun shows(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /** Lets the main looper and Compose run on one frame at a time until condition holds. */
    private fun StartedSdk.frames(condition: () -> Boolean) = waitUntil {
        // 16 ms is about one frame at 60 Hz, which keeps the looper and Compose's clock in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        compose.mainClock.advanceTimeByFrame()
        condition()
    }

    /**
     * Searches depth-first: a WebView returns itself, a ViewGroup returns its first child subtree
     * that holds one, and any other view gives null.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    @Test
    fun infoButtonLeadsToThePrivacyPolicyInTheBrowserScreenOrItsOfflineNote() = StartedSdk().use { sdk ->
        val show = HeardShow()
        TormeraAds.showInterstitial(sdk.activity, show)
        val screen = sdk.openAdScreen()
        sdk.play(compose) { "start" in show.heard }
        // Searching the unmerged tree still finds a tag on a node whose semantics are merged into
        // its parent.
        compose.onNodeWithTag("infoButton_AdActivity", useUnmergedTree = true).performClick()
        sdk.frames { shows("privacyPolicyButton_AdActivity") }
        compose.onNodeWithTag("privacyPolicyButton_AdActivity").performClick()

        // nextStartedActivity consumes the intent. The same intent is then used for both
        // BrowserActivity launches.
        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup()
        sdk.frames { browser.get().window.decorView.webView() != null }
        // The loaded URL is read before the online browser closes and is compared only at the end.
        val loaded = shadowOf(browser.get().window.decorView.webView()).lastLoadedUrl
        browser.close()
        // Going offline before the second launch makes the same intent show the no-connection note
        // instead of a page.
        sdk.connect(online = false)
        val offline = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup()
        sdk.frames { shows("browserNoConnection_BrowserActivity") }
        offline.close()
        assertEquals(sdk.activity.getString(R.string.privacy_policy_link), loaded)
    }

    @Test
    fun offlineClickThroughOffersTheSettings() = StartedSdk().use { sdk ->
        val show = HeardShow()
        TormeraAds.showInterstitial(sdk.activity, show)
        val screen = sdk.openAdScreen()
        sdk.play(compose) { "start" in show.heard }
        // The connection drops after playback has started, so only the install tap meets it.
        sdk.connect(online = false)
        compose.onNodeWithTag("installButton_AdActivity").performClick()
        sdk.frames { shows("noConnectionSettingsButton_AdActivity") }
        compose.onNodeWithText(sdk.activity.getString(R.string.user_acquisition_no_internet_connection_dialog_title)).assertExists()
        compose.onNodeWithTag("noConnectionSettingsButton_AdActivity").performClick()
        sdk.frames { shadowOf(screen.get()).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen.get()).nextStartedActivity.action)
        // The offline dialog and the settings screen must not count as a failed show.
        assertTrue(show.heard.none { it.startsWith("failed") })
    }
}
