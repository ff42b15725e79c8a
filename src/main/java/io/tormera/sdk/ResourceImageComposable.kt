/*
 * Draws a drawable resource stretched to fill all the space it is given, inset by 2dp, with no
 * content description. FillBounds ignores the image's aspect ratio.
 */
package io.tormera.sdk

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ResourceImageComposable(@DrawableRes resId: Int) {
    Image(
        painterResource(resId),
        null,
        Modifier
            .fillMaxSize()
            .padding(2.dp),
        contentScale = ContentScale.FillBounds
    )
}
