/*
 * Builds a full-screen end screen over a 75%-opaque background. EndScreenContent waits 100 ms,
 * then fades in a confetti Lottie animation, a centered product column and, while enabled, a close
 * button. It reads imageBitmap and presenter from its AdUiState receiver and passes them to
 * ProductSection. ProductSection sizes the icon, title and spacing by device type and orientation,
 * then hands the rest to presenter.renderContent. CloseButtonOverlay fades in at the top-end
 * corner, and its padding can be rewritten by closeButtonInsets through cutoutHelper.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
internal fun EndScreenContent(
    cutoutHelper: CutoutHelper,
    content: AdUiState,
    isCloseButtonEnabled: State<Boolean>,
    isMonetizationButtonLoading: State<Boolean>,
    onClose: () -> Unit,
    onMonetizationClick: (AdAction) -> Unit,
) = with(content) {
    val context = LocalContext.current
    val orientation = LocalConfiguration.current.orientation
    // isTablet and isLandscape are remembered without keys, so they keep the values read at first
    // composition for as long as this composition lives.
    val isTablet = remember {
        context.isTablet
    }
    val isLandscape = remember {
        isLandscapeOrientation(orientation)
    }

    // Drives the entry animation
    val contentVisible = remember { mutableStateOf(false) }

    // Trigger entry animations
    LaunchedEffect(Unit) {
        // contentVisible starts false and flips only after 100 ms, so FadeAnimation is first
        // composed hidden and then switched to visible.
        delay(100)
        contentVisible.value = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background.copy(alpha = 0.75f))
    ) {
        FadeAnimation(
            visible = contentVisible.value,
            duration = 600,
        ) {
            Box {
                val confettiRes = if (isLandscape) R.raw.confetti_landscape else R.raw.confetti
                // Landscape is checked before tablet: landscape moves the confetti 100 dp down,
                // tablet portrait leaves it at 0, and phone portrait moves it 50 dp up.
                val confettiOffset = if (isLandscape) 100 else if (isTablet) 0 else -50
                // Starts true and is handed to RewardLottieAnimation as state; nothing in this
                // function sets it false.
                val confettiVisible = remember { mutableStateOf(true) }
                RewardLottieAnimation(
                    Modifier.offset(y = confettiOffset.dp),
                    confettiRes,
                    confettiVisible
                )
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 20.dp)
                ) {
                    // ProductSection is a ColumnScope extension, so it must be called inside a
                    // Column, where its weight(1f) takes the remaining height.
                    ProductSection(
                        imageBitmap, presenter, isMonetizationButtonLoading, onMonetizationClick
                    )
                }
                // Reading the State here makes this block recompose when it changes, adding or
                // removing the close button.
                if (isCloseButtonEnabled.value) {
                    CloseButtonOverlay(
                        cutoutHelper, onClose
                    )
                }
            }
        }
    }
}

@Composable
internal fun ColumnScope.ProductSection(
    icon: ImageBitmap?,
    product: AdBannerComposer,
    isMonetizationButtonLoading: State<Boolean>,
    onClick: (data: AdAction) -> Unit,
) {
    val context = LocalContext.current
    val orientation = LocalConfiguration.current.orientation
    val isLandscape = remember {
        isLandscapeOrientation(orientation)
    }

    val isTablet = remember {
        context.isTablet
    }

    Column(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .let {
                // Phone in landscape gets a fixed 340 dp width and any tablet gets 390 dp. Phone
                // in portrait fills the width minus 40 dp padding on every side.
                if (!isTablet && isLandscape) {
                    it.width(340.dp)
                } else if (isTablet) {
                    it.width(390.dp)
                } else {
                    it
                        .fillMaxWidth()
                        .padding(40.dp)
                }
            }
            .weight(1f), // weight(1f) makes it fill remaining space
        verticalArrangement = Arrangement.spacedBy(
            if (isTablet) {
                if (!isLandscape) 60.dp else 30.dp
            } else {
                if (!isLandscape) 40.dp else 16.dp
            },
            Alignment.CenterVertically
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a null icon the image is skipped and only the title and presenter content are
        // spaced.
        if (icon != null) {
            Image(
                bitmap = icon,
                contentDescription = "End Screen App Icon",
                modifier = Modifier
                    .size(
                        if (isTablet) {
                            220.dp
                        } else {
                            if (!isLandscape) 180.dp else 110.dp
                        }
                    )
                    .clip(
                        RoundedCornerShape(
                            if (isTablet) {
                                50.dp
                            } else {
                                if (!isLandscape) 30.dp else 20.dp
                            }
                        )
                    ) // Clip after scaling
            )
        }
        // The title stays within a font range, for example 18–26 sp on a phone in portrait, with
        // each bound passed through scaledTextSize, and it wraps to at most two lines.
        autoSizeText(
            product.productName,
            if (isTablet) {
                FontSizeRange(scaledTextSize(30.sp), scaledTextSize(45.sp))
            } else {
                FontSizeRange(scaledTextSize(18.sp), scaledTextSize(if (isLandscape) 25.sp else 26.sp))
            },
            maxLines = 2,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colors.onSecondary,
            lineHeight = scaledTextSize(if (!isTablet) 32.sp else 50.sp),
            fontWeight = FontWeight.Bold,
            letterSpacing = defaultLetterSpacing(),
        )

        // The presenter draws the remaining controls, getting the loading state and the click
        // callback that reports an AdAction.
        product.renderContent(
            isMonetizationButtonLoading = isMonetizationButtonLoading,
            onClick = onClick
        )
    }
}

@Composable
internal fun BoxScope.CloseButtonOverlay(
    cutoutHelper: CutoutHelper,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val isTablet = remember {
        context.isTablet
    }
    val orientation = LocalConfiguration.current.orientation
    val safeInsetPadding = remember {
        // The Rect holds padding values, not a region: a phone gets 20 left, 30 top, 20 right and
        // 20 bottom, and a tablet gets 30/40/30/30.
        val closeButtonOffset = if (isTablet) 30 else 20
        Rect(
            closeButtonOffset,
            closeButtonOffset + 10,
            closeButtonOffset,
            closeButtonOffset,
        )
    }
    // Keyed on orientation, so a rotation resets the insets to the base padding before
    // closeButtonInsets adjusts them again.
    val insets = remember(orientation, safeInsetPadding) {
        mutableStateOf(safeInsetPadding)
    }

    // Animation states
    val closeButtonVisible = remember { mutableStateOf(false) }

    // Show the close button once composed
    LaunchedEffect(Unit) {
        // Set with no delay, because this overlay only exists inside content that has already
        // faded in.
        closeButtonVisible.value = true
    }

    // Close button - responsive positioning and size
    FadeAnimation(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(insets.value)
            .closeButtonInsets(insets.value, cutoutHelper, remember(insets) {
                { insets.value = it }
            }),
        visible = closeButtonVisible.value,
        duration = 500,
    ) {
        // The test tag lets UI tests find the close button.
        BadgedIconButton(
            modifier = Modifier
                .testTag("endScreenCloseButton_AdActivity"),
            onClick = onClick,
            icon = R.drawable.close
        )
    }
}
