/*
 * Draws a playback progress strip from a fraction held in state. An outer box spans the full width
 * and is 8 dp tall on compact screens or 4 dp otherwise. A primary-colored inner box fills it and
 * is slid left by the unfilled share of the screen width.
 */
package io.tormera.sdk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

@Composable
internal fun PlaybackProgressBar(
    modifier: Modifier = Modifier,
    progressPercentageState: State<Float>,
) {
    val context = LocalContext.current
    // The screen width is read once and kept across recompositions, so the shift below always uses
    // the width from the first composition.
    val width = remember { ScreenMetrics.getScreenSize(context).first.toInt() }
    val isCompact = remember { ComposeHelper.isCompact(context) }

    Box(
        modifier
            .height(if (isCompact) 8.dp else 4.dp)
            .fillMaxWidth()
            .testTag("playbackProgressBar_AdActivity")
    ) {
        Box(
            Modifier
                .offset {
                    // The state is read inside the offset lambda, so it is read at placement. For
                    // example, 0.25 on a 1080 px width gives x = -810, leaving 270 px showing.
                    IntOffset(
                        x = ((progressPercentageState.value - 1f) * width).toInt(),
                        y = 0
                    )
                }
                .fillMaxSize()
                .background(MaterialTheme.colors.primary)
        ) {}
    }
}
