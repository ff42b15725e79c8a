/*
 * Shows an optional bitmap in a square whose side depends on orientation, or a bundled drawable
 * when the bitmap is null. DynamicImage picks the side and passes a sized modifier to
 * DynamicImageContent, which draws.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun DynamicImage(image: ImageBitmap?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember has no keys, so the value read on first composition is kept while this call stays
    // composed.
    val isLandscape = remember { context.isLandscape() }

    // Background size is responsive to orientation
    val backgroundSize = if (isLandscape) 80.dp else 50.dp

    // The size is chained after the caller's modifier, giving 80 dp in landscape and 50 dp
    // otherwise.
    DynamicImageContent(image, modifier.size(backgroundSize))
}

@Composable
internal fun DynamicImageContent(image: ImageBitmap?, modifier: Modifier) {
    val shape = RoundedCornerShape(6.dp)
    if (image == null) {
        // Load default dynamic image from drawable
        Image(
            painter = painterResource(id = R.drawable.reward),
            contentDescription = "Default Dynamic Image",
            modifier = modifier
        )
    } else {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // align(Center) overrides the box's TopStart alignment, and only this bitmap gets the
            // 6 dp rounded clip, not the fallback drawable.
            Image(
                bitmap = image,
                contentDescription = "Loaded Dynamic Image",
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(shape)
            )
        }
    }
}
