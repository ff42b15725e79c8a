/*
 * Robolectric tests of the banner view that TormeraAds.createBanner returns. Each test builds a
 * StartedSdk, and addBanner places the banner in the activity's content view. The tests then check
 * the AdViewListener's impressions and failures lists. The first test moves the main looper's
 * clock to check that the banner rolls to the next stored ad and that the CTA opens the store. The
 * second checks that rolling starts again for a banner added after the last one was destroyed. The
 * third checks NOT_INITIALIZED before initialize and NO_AD_AVAILABLE once the stored segments are
 * removed.
 */
package io.tormera.sdk

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * JUnit makes a new test instance for each test method, so both lists start empty in every
     * test.
     */
    private val impressions = mutableListOf<String>()
    private val failures = mutableListOf<ShowError.Type>()
    private val listener = object : AdViewListener {
        override fun onShowImpression(impressionId: String) { impressions += impressionId }
        override fun onShowFailed(error: ShowError) { failures += error.type }
    }

    /**
     * The !! fails the test if createBanner returns null, which it does before initialization. The
     * banner fills the width and wraps its content's height.
     */
    private fun StartedSdk.addBanner() = TormeraAds.createBanner(activity, this@BannerTest.listener)!!.also {
        activity.addContentView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    @Test
    fun bannerShowsStoredAdsInTurnAsTheMetaSaysAndItsButtonOpensTheStore() = StartedSdk().use { sdk ->
        val banner = sdk.addBanner()
        // The views are read only after the first impression, when the first ad's texts and icon
        // are bound.
        sdk.waitUntil { impressions.isNotEmpty() }
        val name = banner.findViewById<TextView>(R.id.pg_banner_product_name_tv)!!
        assertEquals("Puzzle Quest Demo", name.text)
        assertEquals(sdk.activity.getString(R.string.install), banner.findViewById<TextView>(R.id.pg_banner_cta_tv)!!.text)
        assertNotNull(banner.findViewById<ImageView>(R.id.pg_banner_product_icon_iv)!!.drawable)

        // banner_ad_roller_timeout_seconds is 30 in the stand-in's meta
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        // After 25 of the 30 seconds there is still one impression. The next 5 seconds reach 30,
        // which brings a second impression and the next ad's name into the same TextView.
        assertEquals(1, impressions.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(2, impressions.size)
        assertEquals("Racing Demo", name.text)

        // The click goes to the CTA's container view, so the store link is the ad that is shown
        // now, not the first one.
        banner.findViewById<View>(R.id.pg_banner_cta_fl)!!.performClick()
        sdk.waitUntil { shadowOf(sdk.activity).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("market://details?id=com.example.racingdemo"), shadowOf(sdk.activity).nextStartedActivity.data)
        // After the click, the CTA's progress bar is visible.
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.pg_banner_cta_pb)!!.visibility)
        // The click must also reach the server as a priority upload whose body holds the cr_click
        // event.
        sdk.waitUntil { sdk.server.priorityUploads().any { it.body.contains("\"cr_click\"") } }
    }

    @Test
    fun aBannerAddedAfterTheLastOneWasDestroyedRollsAgain() = StartedSdk().use { sdk ->
        val first = sdk.addBanner()
        sdk.waitUntil { impressions.size == 1 }
        // Only the first banner is destroyed before the second one is added, so the second banner
        // starts its own roll.
        first.destroy()
        sdk.addBanner()
        // 30 seconds is the roll timeout, so the second banner's next roll is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        sdk.waitUntil { impressions.size == 2 }
    }

    @Test
    fun bannerFailsBeforeInitializationAndWithoutAnAd() = StartedSdk(apiKey = null).use { sdk ->
        assertNull(TormeraAds.createBanner(sdk.activity, listener))
        assertEquals(listOf(ShowError.Type.NOT_INITIALIZED), failures)

        sdk.initialize()
        val stored = ServiceContainer.repository(sdk.activity).getSegments()
        // Removing every pending segment leaves no ad to show. The banner is still created, but
        // its failure arrives later.
        runBlocking { stored.removeSegments(stored.pendingSegments) }
        sdk.addBanner()
        // The second failure comes asynchronously, so the test waits for the count of 2 before it
        // reads failures[1].
        sdk.waitUntil { failures.size == 2 }
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, failures[1])
    }
}
