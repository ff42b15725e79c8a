package io.tormera.sdk

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import io.tormera.sdk.open.ads.AdActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Test fixture: a ShowListener that writes down what it hears, in order. */
internal class HeardShow : ShowListener {
    val heard = mutableListOf<String>()
    override fun onShowCompleted() { heard += "completed" }
    override fun onShowFailed(error: ShowError) { heard += "failed ${error.type}" }
    override fun onShowAction(adInfo: TormeraAdInfo) { heard += "action ${adInfo.eventType}" }
    override fun onShowImpression(impressionId: String) { heard += "impression $impressionId" }
    override fun onShowPlaybackEvent(event: PlaybackEvent) { heard += event.raw() }
    override fun onUserEarnedReward(reward: TormeraReward) { heard += "reward ${reward.id}" }
}

/**
 * Starts the ad screen the SDK asked the game's activity to open, as the system would (resumed,
 * with window focus); ShadowMediaPlayer stands in for the video decoder (3 s of video).
 */
internal fun StartedSdk.openAdScreen(): ActivityController<AdActivity> {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    var intent: Intent? = null
    waitUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
    return Robolectric.buildActivity(AdActivity::class.java, intent).setup().windowFocusChanged(true).also { openedAdScreens += it }
}

/**
 * The ad screens opened and not yet closed. StartedSdk.close() closes them: a screen left open keeps
 * its Compose recomposer waiting for frames, so a later test's Compose rule would never get idle.
 */
internal val openedAdScreens = mutableListOf<ActivityController<AdActivity>>()

internal fun closeAdScreens() = openedAdScreens.apply { forEach { it.close() }; clear() }

/** Whether a node with this test tag is on screen now. */
internal fun ComposeTestRule.shows(tag: String) = onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

/** Plays on until the end screen's close button shows, presses it and lets the screen go. */
internal fun StartedSdk.closeEndScreen(compose: ComposeTestRule, screen: ActivityController<AdActivity>) {
    play(compose) { compose.shows("endScreenCloseButton_AdActivity") }
    compose.onNodeWithTag("endScreenCloseButton_AdActivity").performClick()
    screen.close()
}

/** Lets the clocks of the main looper (the player's) and of Compose run on, 100 ms a step, until condition holds. */
internal fun StartedSdk.play(compose: ComposeTestRule? = null, condition: () -> Boolean) = waitUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    compose?.mainClock?.advanceTimeBy(100)
    condition()
}
