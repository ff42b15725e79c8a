/*
 * Two composables for skipping a rewarded ad. SkipWarning draws a centred card with a title, an
 * explanation and a continue button, and AdSkipButton draws a text button near the bottom of the
 * screen. Each reads a Compose State at its start, so it recomposes and appears or disappears when
 * that state flips. The two take their visibility from separate sources: SkipWarning from the
 * isVisible state its caller passes, and AdSkipButton from the view model's isSkipVisible. Their
 * buttons only call back through onContinue and onSkip, so any change of state is up to the
 * caller.
 */
package io.tormera.sdk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The skip warning of a rewarded ad: it tells the user the reward needs the whole ad and offers to
 * continue watching.
 */
@Composable
internal fun BoxScope.SkipWarning(
    cutoutHelper: CutoutHelper,
    isVisible: State<Boolean>,
    onContinue: () -> Unit,
) {
    // Returning early emits nothing, so while hidden the warning leaves the composition instead of
    // being drawn invisibly.
    if (!isVisible.value) return
    // Modifiers apply in order: the outer 30 dp padding keeps the card away from the screen edges,
    // the background then fills the rounded card, and the inner 20 dp padding keeps the text off
    // the card's edge.
    Column(
        modifier = Modifier
            .align(Alignment.Center)
            .padding(30.dp)
            .background(MaterialTheme.colors.surface, RoundedCornerShape(8.dp))
            .padding(20.dp)
            .testTag("skipWarning_AdActivity"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title uses h1 and the body below it uses body1, both centred on the surface colour.
        Text(
            text = stringResource(R.string.watch_to_end),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.h1,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.lose_reward),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.body1,
            textAlign = TextAlign.Center,
        )
        // onContinue is passed straight through, so the warning stays visible until the caller
        // sets isVisible to false.
        TextButton(onClick = onContinue, modifier = Modifier.testTag("continueWatchingButton_AdActivity")) {
            Text(text = stringResource(R.string.continue_watching), color = MaterialTheme.colors.primary)
        }
    }
}

/**
 * Under the skip warning: closes the ad and gives up the reward.
 */
@Composable
internal fun AdSkipButton(
    viewModel: AdViewModel,
    cutoutHelper: CutoutHelper,
    onSkip: () -> Unit,
) {
    // AdTopBar hides its skip icon on this same flag, so the skip icon and this bottom button are
    // not both shown.
    if (!viewModel.isSkipVisible.value) return
    // The 40 dp bottom padding raises the button above the bottom edge of the screen.
    Box(modifier = Modifier.fillMaxSize().padding(bottom = 40.dp), contentAlignment = Alignment.BottomCenter) {
        TextButton(onClick = onSkip, modifier = Modifier.testTag("closeAndLoseRewardButton_AdActivity")) {
            Text(text = stringResource(R.string.close_and_lose_reward), color = MaterialTheme.colors.onSurface)
        }
    }
}
