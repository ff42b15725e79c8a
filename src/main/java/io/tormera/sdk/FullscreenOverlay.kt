/*
 * Renders the fullscreen ad overlay inside a Box, showing a call-to-action card during playback
 * and an end screen afterward, depending on the view model's screen type. Product metadata and its
 * image are read from the view model, cached with remember and passed to CTAScreen or
 * EndScreenContent. Monetization clicks go straight to the caller's callback. Closing the end
 * screen cancels the ad timer, then finishes the activity when online, or, offline, marks the
 * activity finished and shows the fullscreen behaviour in AUTO format.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun BoxScope.FullscreenOverlay(
    activity: Activity,
    viewModel: AdViewModel,
    cutoutHelper: CutoutHelper,
    onMonetizationActionClick: (AdAction) -> Unit
) {
    val context = LocalContext.current

    val productMetaKey = viewModel.getProductMeta()
    // Keyed on the first getProductMeta result, so the cached value is replaced only when that
    // call returns an unequal object.
    val productMetaState = remember(productMetaKey) { viewModel.getProductMeta() }
    // Remembered without a key, so the image stays the first bitmap seen even if productMetaState
    // is later replaced.
    val productImageState = remember { mutableStateOf(productMetaState.value.imageBitmap) }

    when (viewModel.screenType.value) {
        ScreenKind.PLAYBACK -> {
            // The CTA text, name and subtitle are each remembered without keys, so they are
            // resolved only once while this branch stays composed and do not follow later product
            // changes. A null CTA text becomes an empty string.
            CTAScreen(
                productImageState.value,
                viewModel.isLoading,
                remember { productMetaState.value.presenter.ctaTextResolver(context) ?: "" },
                remember { productMetaState.value.presenter.productName },
                remember { productMetaState.value.presenter.subtitleResolver(context) },
                onMonetizationActionClick
            )
        }

        ScreenKind.ENDSCREEN -> {
            EndScreenContent(
                cutoutHelper,
                AdUiState(productImageState.value, productMetaState.value.presenter),
                viewModel.isSkipButtonShown,
                viewModel.isLoading,
                onClose = {
                    viewModel.logger.d("onCloseClick - adId = ${viewModel.adId}")
                    viewModel.cancelAdTimer()
                    // Online, closing ends the activity; offline, the claim is deferred
                    if (viewModel.isOnline.value) {
                        viewModel.finishActivity(activity)
                    } else {
                        viewModel.logger.d("onClaimLaterClick - adId = ${viewModel.adId}")
                        viewModel.cancelAdTimer()
                        viewModel.activityFinished = true
                        viewModel.fullscreenBehaviour.show(
                            activity,
                            AdFormat.AUTO
                        )
                    }
                },
                onMonetizationClick = onMonetizationActionClick
            )
        }
    }
}

@Composable
internal fun BoxScope.CTAScreen(
    image: ImageBitmap?,
    isLoading: State<Boolean>,
    ctaText: String,
    title: String?,
    subtitle: String?,
    onClick: (AdAction) -> Unit,
) {
    val context = LocalContext.current
    // Remembered once; a compact screen gets outer padding of 30dp by 50dp and inner padding of
    // 20dp, and any other screen gets 10dp by 20dp and 10dp.
    val isCompact = remember { context.isCompact() }

    // Padding before the background leaves a margin outside the translucent rounded box. Padding
    // after it spaces the content inside. The card sits at the bottom end of the enclosing Box.
    AdCardContent.show(
        Modifier
            .padding(
                horizontal = if (isCompact) {
                    30.dp
                } else {
                    10.dp
                },
                vertical = if (isCompact) {
                    50.dp
                } else {
                    20.dp
                }
            )
            .background(
                color = MaterialTheme.colors.background.copy(alpha = 0.4f),
                shape = RoundedCornerShape(6.dp)
            )
            .padding(
                if (isCompact) {
                    20.dp
                } else {
                    10.dp
                }
            )
            .align(Alignment.BottomEnd),
        image = image,
        title = title,
        description = subtitle,
        ctaButton = {
            InstallButton(
                isLoading = isLoading.value,
                title = ctaText,
                descriptionTextSize = if (
                    ctaText.length > 3 && !isCompact
                ) {
                    16.sp
                } else null,
                topPadding = if (
                    ctaText.length > 3 && !isCompact && title != null
                ) {
                    // 8dp only when a title exists too; "Install" on a non-compact screen
                    // with a title gets 8dp, while "Go" always gets 30dp.
                    8.dp
                } else {
                    30.dp
                },
                onClick = onClick
            )
        }
    )
}
