package io.tormera.sdk

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import io.tormera.sdk.open.ads.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    init { org.robolectric.shadows.ShadowLog.stream = System.out } //TMPLOG
    @get:Rule val compose = createEmptyComposeRule()

    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    @Test
    fun infoButtonLeadsToThePrivacyPolicyInTheBrowserScreen() = StartedSdk().use { sdk ->
        TormeraAds.showInterstitial(sdk.activity, HeardShow())
        val screen = sdk.openAdScreen()
        compose.onNodeWithTag("infoButton_AdActivity", useUnmergedTree = true).performClick()
        compose.onNodeWithTag("privacyPolicyButton_AdActivity").performClick()

        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        compose.waitForIdle()
        val policy = sdk.activity.getString(R.string.privacy_policy_link)
        assertEquals(policy, shadowOf(browser.window.decorView.webView()).lastLoadedUrl)
    }

    @Test
    fun offlineClickThroughOffersTheSettings() = StartedSdk().use { sdk ->
        val show = HeardShow()
        TormeraAds.showInterstitial(sdk.activity, show)
        val screen = sdk.openAdScreen()
        sdk.play { "start" in show.heard }
        sdk.connect(online = false)
        compose.onNodeWithTag("installButton_AdActivity").performClick()
        compose.onNodeWithText(sdk.activity.getString(R.string.user_acquisition_no_internet_connection_dialog_title)).assertExists()
        compose.onNodeWithTag("noConnectionSettingsButton_AdActivity").performClick()
        sdk.waitUntil { shadowOf(screen.get()).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen.get()).nextStartedActivity.action)
        assertTrue(show.heard.none { it.startsWith("failed") })
    }
}
