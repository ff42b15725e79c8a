package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import io.tormera.sdk.AdAction
import io.tormera.sdk.Advertising.AdvertisingType
import io.tormera.sdk.AdFormat
import io.tormera.sdk.ActivityResultHandler
import io.tormera.sdk.AdLoadingIndicator
import io.tormera.sdk.AdSkipButton
import io.tormera.sdk.SkipWarning
import io.tormera.sdk.AdTopBar
import io.tormera.sdk.ComposeHelper
import io.tormera.sdk.ConnectionDialog
import io.tormera.sdk.FullscreenOverlay
import io.tormera.sdk.PrivacyInfo
import io.tormera.sdk.ScreenKind

@Composable
internal fun AdActivityScaffold(activity: AdActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        Box(
            modifier = ComposeHelper.touchArea(
                Modifier.testTag("adFullscreenArea_AdActivity")
            ) { action: AdAction, offset, size ->
                // Touches outside the ad content or before the ad has started are ignored
                if (!AdActivity.hitTest(
                        activity,
                        offset.x,
                        offset.y,
                        size.width.toFloat(),
                        size.height.toFloat(),
                        activity.viewModel.screenType.value
                    ) || !activity.viewModel.isStarted
                ) {
                    return@touchArea
                }

                // MRAID ads never reach the click-through from this handler.
                if (activity.viewModel.communication.ad.advertising.type == AdvertisingType.MRAID) return@touchArea

                // Taps are dropped while the end screen is delayed.
                if (activity.viewModel.isEndScreenDelayed.value) {
                    return@touchArea
                }

                val state = activity.viewModel

                // A finished ad is paused before the click-through is presented.
                if (state.isFinished.value) {
                    state.pauseAd()
                }

                state.getProductMeta().value
                // Taps on the end screen report FULLSCREEN_CTA_ENDSCREEN; taps on any other screen
                // report FULLSCREEN_CTA_VIDEO.
                val format =
                    if (state.screenType.value == ScreenKind.ENDSCREEN) AdFormat.FULLSCREEN_CTA_ENDSCREEN else AdFormat.FULLSCREEN_CTA_VIDEO

                state.fullscreenBehaviour.present(activity, action, format, ActivityResultHandler(state, activity))

                // Online, the loader only shows briefly; offline, the skip is marked as clicked
                // and playback pauses for the click-through.
                if (state.isOnline.value) {
                    state.showLoaderBriefly()
                } else {
                    state.isSkipClicked.value = true
                    state.pauseAd()
                    if (!state.communication.monitor.state.isActive) state.noConnectionDialog.value = state.fullscreenBehaviour.presenter.createNoConnectionDialogContent(activity)
                }
            },
            contentAlignment = Alignment.TopStart
        ) {

            // The player hands back its content as a composable, which is rendered here
            activity.viewModel.adPlayer.createOverlayContent(activity.viewModel.isBusy())()
            FullscreenOverlay(activity, activity.viewModel, activity.cutoutHelper) {
                activity.viewModel.show(activity, it)
            }
            // The top bar's skip asks first when the ad is rewarded; the skip button confirms it.
            AdTopBar(activity, activity.viewModel, activity.cutoutHelper) {
                activity.viewModel.onBackPressed(activity)
            }
            PrivacyInfo(activity.cutoutHelper)
            // The warning is dismissed before playback resumes, since resuming waits for it.
            SkipWarning(activity.cutoutHelper, activity.viewModel.isSkipVisible) {
                activity.viewModel.isSkipVisible.value = false
                activity.viewModel.resumeAd()
            }
        }
        // Drawn after the Box, so the loader and skip button render above the ad content.
        AdLoadingIndicator(activity, activity.viewModel)
        AdSkipButton(activity.viewModel, activity.cutoutHelper) {
            activity.viewModel.onSkip(activity)
        }
        // Offline, a click-through asks to open the network settings.
        activity.viewModel.noConnectionDialog.value?.let {
            ConnectionDialog(activity, activity.viewModel, it) { activity.viewModel.noConnectionDialog.value = null }
        }
    }
}
