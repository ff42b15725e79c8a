/*
 * Draws the bar across the top of playback: a progress bar, then a row that spreads the mute
 * toggle and the skip icon to opposite ends. All of it is driven by AdViewModel states, so the bar
 * recomposes as playback, mute and skip states change. The skip icon is a first step: it is
 * offered while skipping is allowed and disappears once the bottom skip button becomes visible.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import io.tormera.sdk.open.ads.AdActivity

/**
 * Playback bar over the ad: progress, the mute toggle and, once skipping is allowed, the skip
 * button. Hidden on the end screen.
 */
@Composable
internal fun AdTopBar(
    activity: AdActivity,
    viewModel: AdViewModel,
    cutoutHelper: CutoutHelper,
    onSkip: () -> Unit,
) {
    // The whole bar leaves the composition on any screen other than PLAYBACK and once playback has
    // finished.
    if (viewModel.screenType.value != ScreenKind.PLAYBACK || viewModel.isFinished.value) return

    // The derived state is created once and kept across recompositions, and the progress bar reads
    // it.
    val progress = remember { derivedStateOf(ProgressFraction(viewModel)) }
    // Starts at 10 on every side. closeButtonInsets reports new insets through the callback, and
    // writing the state recomposes the row with the new padding.
    val insets = remember { mutableStateOf(Rect(10, 10, 10, 10)) }

    Column(modifier = Modifier.fillMaxWidth().testTag("adTopBar_AdActivity")) {
        PlaybackProgressBar(progressPercentageState = progress)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(insets.value)
                .closeButtonInsets(insets.value, cutoutHelper) { insets.value = it },
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            val muted = viewModel.isMuted.value
            // A null mute state means there is no mute control, so the button is left out.
            if (muted != null) {
                BadgedIconButton(
                    modifier = Modifier.testTag("muteButton_AdActivity"),
                    onClick = { viewModel.toggleMute() },
                    icon = if (muted) R.drawable.sound_off else R.drawable.sound,
                )
            }
            // For example, if skipping is allowed and isSkipVisible is false, the icon shows. Once
            // isSkipVisible turns true, the icon goes away.
            if (viewModel.isSkipAllowed.value && !viewModel.isSkipVisible.value) {
                BadgedIconButton(
                    modifier = Modifier.testTag("skipButton_AdActivity"),
                    onClick = onSkip,
                    icon = R.drawable.skip,
                )
            }
        }
    }
}
