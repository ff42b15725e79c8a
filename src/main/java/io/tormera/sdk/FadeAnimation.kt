package io.tormera.sdk

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fades the content in when visible turns true and out when it turns false, over duration ms.
 */
@Composable
internal fun FadeAnimation(
    modifier: Modifier = Modifier,
    visible: Boolean,
    duration: Int,
    content: @Composable () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(duration)),
        exit = fadeOut(tween(duration)),
    ) {
        content()
    }
}
