/*
 * Lays out an ad card as one horizontal row, spaced 8 dp apart and centred vertically: an image,
 * an optional title and description column, a caller-supplied call-to-action slot and an optional
 * close button. Widths, font sizes and line heights come from two flags, tablet and landscape.
 * Swipes on the row and on the image reach onSwipe only for the SWIPE action. The highlighted flag
 * moves both texts to a second pair of theme colours.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AdCardContent {
    /**
     * Optional parts are dropped, not replaced by placeholders, when their arguments are null,
     * while ctaButton is always composed.
     */
    @Composable
    fun show(
        modifier: Modifier = Modifier,
        image: ImageBitmap?,
        title: String?,
        description: String?,
        onClose: (() -> Unit)? = null,
        onSwipe: (() -> Unit)? = null,
        highlighted: Boolean = false,
        fillWidth: Boolean = false,
        ctaButton: @Composable () -> Unit,
    ) {
        val context = LocalContext.current
        val orientation = LocalConfiguration.current.orientation
        // isTablet is read once and kept for the life of this composition; isLandscape is read
        // again whenever the orientation changes.
        val isTablet = remember { ComposeHelper.isTablet(context) }
        val isLandscape = remember(orientation) { ComposeHelper.isLandscape(orientation) }

        // Children are placed in composition order: image, text, call to action, close button.
        // withSwipe hands the lambda an action and two other values, and any action other than
        // SWIPE is ignored.
        Row(
            modifier = modifier
                .withSwipe { action, _, _ ->
                    if (action == AdAction.SWIPE) {
                        onSwipe?.invoke()
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image gets the same SWIPE-only handler as the row, through its own modifier.
            DynamicImage(
                image = image,
                modifier = Modifier.withSwipe { action, _, _ ->
                    if (action == AdAction.SWIPE) {
                        onSwipe?.invoke()
                    }
                },
            )

            // Both strings are needed. If either is null the whole column is skipped and the call
            // to action sits next to the image.
            if (title != null && description != null) {
                Column(
                    modifier = if (fillWidth) {
                        Modifier.weight(1f)
                    } else {
                        Modifier.widthIn(
                            min = if (isTablet) 120.dp else 90.dp,
                            max = if (isTablet) 250.dp else if (isLandscape) 180.dp else 140.dp,
                        )
                    },
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Title bounds before scaling are 12 to 14 sp on a phone in portrait, 12 to 16
                    // sp on a phone in landscape and 20 to 26 sp on a tablet, so the minimum
                    // ignores orientation.
                    autoSizeText(
                        text = title,
                        fontSizeRange = FontSizeRange(
                            min = ComposeHelper.scaleSp(if (isTablet) 20.sp else 12.sp),
                            max = ComposeHelper.scaleSp(
                                if (isTablet) 26.sp else if (isLandscape) 16.sp else 14.sp,
                            ),
                        ),
                        maxLines = 2,
                        color = if (highlighted) {
                            MaterialTheme.colors.onPrimary
                        } else {
                            MaterialTheme.colors.onSecondary
                        },
                        fontWeight = FontWeight.Bold,
                        letterSpacing = ComposeHelper.letterSpacing(),
                        lineHeight = ComposeHelper.scaleSp(if (isTablet) 28.sp else 16.sp),
                        overflow = TextOverflow.Ellipsis,
                    )

                    // Description bounds follow the title's pattern at smaller sizes, for example
                    // 9 to 12 sp on a phone in portrait, and this text is not bold.
                    autoSizeText(
                        text = description,
                        fontSizeRange = FontSizeRange(
                            min = ComposeHelper.scaleSp(if (isTablet) 12.sp else 9.sp),
                            max = ComposeHelper.scaleSp(
                                if (isTablet) 22.sp else if (isLandscape) 14.sp else 12.sp,
                            ),
                        ),
                        maxLines = 2,
                        color = if (highlighted) {
                            MaterialTheme.colors.secondary
                        } else {
                            MaterialTheme.colors.secondaryVariant
                        },
                        letterSpacing = ComposeHelper.letterSpacing(),
                        lineHeight = ComposeHelper.scaleSp(if (isTablet) 22.sp else 14.sp),
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            ctaButton()

            // The caller's onClose is passed straight through as the click handler. The icon is 25
            // dp on tablets and 20 dp otherwise, with 10 dp of padding above and below.
            onClose?.let {
                BadgedIconButton(
                    modifier = Modifier
                        .padding(
                            vertical = 10.dp,
                        )
                        .size(if (isTablet) 25.dp else 20.dp),
                    onClick = it,
                    icon = R.drawable.baseline_close_white,
                )
            }
        }
    }
}
