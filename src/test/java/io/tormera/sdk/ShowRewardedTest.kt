/*
 * Robolectric and Compose tests of rewarded ads. Watching to the end earns a reward tied to the
 * impression id, and an early skip asks first, then drops the reward. A CooldownTimer paused
 * before its coroutine runs does not count the full time. A show cut off offline leaves a stored
 * entry, which a later start offers again through the chaser view once the device is back online.
 */
package io.tormera.sdk

import android.net.Uri
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ShowRewardedTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun rewardedWatchedToTheEndEarnsTheReward() = StartedSdk().use { sdk ->
        val show = HeardShow()
        TormeraAds.showRewarded(sdk.activity, show)
        sdk.closeEndScreen(compose, sdk.openAdScreen())
        sdk.waitUntil { "completed" in show.heard }
        val id = show.heard[0].removePrefix("impression ")
        // The reward carries the impression's id and comes just before completed.
        assertEquals(listOf("reward $id", "completed"), show.heard.takeLast(2))
    }

    @Test
    fun anEarlySkipAsksFirstAndLosesTheReward() = StartedSdk().use { sdk ->
        val show = HeardShow()
        TormeraAds.showRewarded(sdk.activity, null, show)
        val screen = sdk.openAdScreen()
        sdk.waitUntil { compose.shows("skipButton_AdActivity") }
        compose.onNodeWithTag("skipButton_AdActivity").performClick()
        // The skip tap first shows the watch-to-the-end question instead of closing.
        compose.onNodeWithText(sdk.activity.getString(R.string.watch_to_end)).assertExists()
        // The video is paused under the question.
        val player = (screen.get().viewModel.adPlayer as MediaPlayerController).player!!
        // The video is paused while the question is shown.
        sdk.waitUntil { shadowOf(player).state == ShadowMediaPlayer.State.PAUSED }
        compose.onNodeWithTag("closeAndLoseRewardButton_AdActivity").performClick()
        sdk.closeEndScreen(compose, screen)
        sdk.waitUntil { "completed" in show.heard }
        // Closing from the question gives no reward event at all.
        assertEquals(emptyList<String>(), show.heard.filter { it.startsWith("reward") })
    }

    @Test
    fun aSkipTimerPausedBeforeItsCoroutineRunsCountsOnlyTheTimeItRan() {
        // The back button skips at once only after 30 s of the rewarded skip timer.
        val notRunYet = Executor { }.asCoroutineDispatcher()
        // 30_000 ms is the 30 s skip timer.
        val timer = CooldownTimer(30_000, notRunYet, notRunYet) {}
        timer.start()
        timer.pause()
        // The coroutine never ran, so the elapsed time stays under 30 s.
        assertTrue(timer.elapsedMillis < 30_000)
    }

    @Test
    fun aShowCutOffOfflineLeavesARewardThatTheNextStartClaims() = StartedSdk().use { sdk ->
        fun stored() = runBlocking { ServiceContainer.repository(sdk.activity).state.loadAllEntries() }
        sdk.connect(online = false)
        TormeraAds.showRewarded(sdk.activity, HeardShow())
        sdk.openAdScreen()
        // Playback goes on until the cut-off show has stored an entry.
        sdk.play(compose) { stored().isNotEmpty() }
        // The game ends the SDK in mid-show. Started again, it offers the reward once the device is back online.
        TormeraAds.cleanup()
        sdk.connect(online = true)
        sdk.initialize()
        // Dropping and restoring the connection after the new start is what makes the SDK offer
        // the stored reward.
        sdk.connect(online = false)
        sdk.connect(online = true)
        sdk.waitUntil { sdk.activity.findViewById<View>(R.id.pg_chaser_root_view) != null }
        // Tapping the chaser's CTA claims the stored entry and opens the ad's store page.
        sdk.activity.findViewById<View>(R.id.pg_chaser_cta_fl)!!.performClick()
        // The entry is removed once the reward has been claimed.
        sdk.waitUntil { stored().isEmpty() }
        assertEquals(Uri.parse("market://details?id=com.example.puzzlequest"), shadowOf(sdk.activity).nextStartedActivity.data)
    }
}
