/*
 * Draws a clickable circular badge around a drawable icon; the modifier order decides both the
 * look and the touch area.
 */
package io.tormera.sdk

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * An icon on a round, half-transparent badge. A size set by the caller wins over the default 32dp.
 */
@Composable
internal fun BadgedIconButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    @DrawableRes icon: Int,
) {
    // clip comes before background and clickable, so the black fill and the ripple stay inside the
    // circle; padding comes last, so it insets only the icon, leaving 24dp for it at the default
    // size.
    Box(
        modifier = modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(onClick = onClick)
            .padding(4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // With a null contentDescription, accessibility services get no label for the icon.
        Image(painter = painterResource(icon), contentDescription = null)
    }
}
