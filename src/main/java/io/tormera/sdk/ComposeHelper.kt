/*
 * Shared helpers for the SDK's Compose screens. A device counts as a tablet when its smallest
 * width is at least 600dp, and the compact and wide-screen checks follow from that one test. Text
 * sizes are divided by the font scale. The touch modifier hands pointer input to handleTapGestures
 * together with a remembered press time. The display-size helpers and the Context extensions only
 * delegate to these objects or to the resources' display metrics.
 */
package io.tormera.sdk

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Screen classes, text sizes and touch handling shared by the SDK's Compose screens.
 */
internal object ComposeHelper {
    /**
     * The smallest width does not change with rotation, so the answer stays the same in both
     * orientations: a 411dp-wide phone gives false and a 600dp device gives true.
     */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Always the exact opposite of isTablet, so it uses the same 600dp threshold.
     */
    fun isCompact(context: Context): Boolean = !isTablet(context)

    /**
     * Gives the same answer as isTablet; it is not a separate width test.
     */
    fun isWideScreen(context: Context): Boolean = isTablet(context)

    /**
     * Any other orientation value, such as portrait or undefined, gives false.
     */
    fun isLandscape(orientation: Int): Boolean = orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Text sizes ignore the user's font scale, so the layouts keep their proportions.
     */
    @Composable
    fun scaleSp(size: TextUnit): TextUnit = (size.value / LocalDensity.current.fontScale).sp

    /**
     * Returns the same value as scaleSp. For example, 16sp at font scale 1.3 becomes about 12.3sp,
     * which the system scales back to 16 when drawing.
     */
    @Composable
    fun adjustedTextSize(size: TextUnit): TextUnit = scaleSp(size)

    /**
     * A fixed spacing that does not depend on the size of the text it is applied to.
     */
    fun letterSpacing(): TextUnit = 0.1.sp

    /**
     * The platform's default font family.
     */
    fun fontFamily(): FontFamily = FontFamily.Default

    /**
     * Reports taps and long presses with their position and the touched area's size.
     */
    fun touchArea(modifier: Modifier, onAction: (AdAction, Offset, IntSize) -> Unit): Modifier =
        modifier.composed {
            // A Long state that starts at 0 and survives recomposition; it is passed to the
            // gesture handler along with onAction.
            val pressedAt = remember { mutableStateOf(0L) }
            // Because the key is Unit, the gesture block is not restarted on recomposition and
            // keeps the onAction it captured when it started.
            pointerInput(Unit) { handleTapGestures(onAction, pressedAt) }
        }
}

/**
 * Reads the resources of the given context and returns the sizes as floats.
 */
internal object ScreenMetrics {
    /**
     * Screen width and height in pixels.
     */
    fun getScreenSize(context: Context): Pair<Float, Float> =
        context.resources.displayMetrics.let { it.widthPixels.toFloat() to it.heightPixels.toFloat() }
}

/**
 * Gives the same display metrics as ScreenMetrics, but as whole pixels.
 */
internal object DisplayUtils {
    /**
     * The width comes first, so a 1080 by 2400 display gives (1080, 2400).
     */
    fun displayDimensions(context: Context): Pair<Int, Int> =
        context.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
}

/**
 * The property form of ComposeHelper.isTablet for a Context.
 */
internal val Context.isTablet: Boolean get() = ComposeHelper.isTablet(this)

internal fun Context.isCompact(): Boolean = ComposeHelper.isCompact(this)

/**
 * Reads the orientation from the configuration at the moment of the call.
 */
internal fun Context.isLandscape(): Boolean = ComposeHelper.isLandscape(resources.configuration.orientation)

internal fun isLandscapeOrientation(orientation: Int): Boolean = ComposeHelper.isLandscape(orientation)

@Composable
internal fun scaledTextSize(size: TextUnit): TextUnit = ComposeHelper.scaleSp(size)

internal fun defaultLetterSpacing(): TextUnit = ComposeHelper.letterSpacing()

/**
 * Negative values become 0 and other values pass through: -4 gives 0 and 8 gives 8.
 */
internal fun defaultMinimumPadding(padding: Int): Int = padding.coerceAtLeast(0)

/**
 * Uses the system density, not a context's. The fraction is truncated: 10 at density 2.625 is
 * 26.25, which gives 26.
 */
internal fun Int.dpToPixels(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Padding in dp taken from the sides of a Rect.
 */
internal fun Modifier.padding(rect: Rect): Modifier =
    padding(start = rect.left.dp, top = rect.top.dp, end = rect.right.dp, bottom = rect.bottom.dp)

/**
 * Moves a close button out of display cutouts: onUpdate receives the safe padding for its place.
 */
internal fun Modifier.closeButtonInsets(rect: Rect, cutoutHelper: CutoutHelper, onUpdate: (Rect) -> Unit): Modifier =
    composed { onGloballyPositioned(WindowRectCallback(onUpdate, cutoutHelper, LocalContext.current, rect)) }

/**
 * Takes the same arguments as closeButtonInsets and simply calls it.
 */
internal fun Modifier.updateWithContent(rect: Rect, cutoutHelper: CutoutHelper, onUpdate: (Rect) -> Unit): Modifier =
    closeButtonInsets(rect, cutoutHelper, onUpdate)
