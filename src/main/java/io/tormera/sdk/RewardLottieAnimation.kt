/*
 * Shows a Lottie animation from a raw resource, cropped to fill the modifier, and replays it with
 * a haptic buzz whenever shouldShow's value changes.
 */
package io.tormera.sdk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.resetToBeginning

import kotlinx.coroutines.delay

@Composable
internal fun RewardLottieAnimation(
    modifier: Modifier,
    animRes: Int,
    shouldShow: State<Any>
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current

    val animatable = rememberLottieAnimatable()
    val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(animRes))

    // Each new shouldShow value cancels this block and restarts it: rewind, then play at 1.5x.
    // Because animate suspends until the run ends, the long-press haptic comes 300 ms after the
    // animation finishes.
    LaunchedEffect(shouldShow.value) {
        animatable.resetToBeginning()
        animatable.animate(
            composition.value,
            speed = 1.5f
        )

        delay(300L)

        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // The block's result is its DisposableEffectResult, so the LottieCacheCleaner made here is
    // disposed when this composable leaves composition.
    DisposableEffect(Unit) {
        LottieCacheCleaner(context)
    }

    // The composition value starts null and changes once loaded, which starts one more play at
    // normal speed.
    LaunchedEffect(composition.value) {
        animatable.animate(composition.value)
    }

    LottieAnimation(
        composition = composition.value,
        progress = { animatable.progress },
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}
