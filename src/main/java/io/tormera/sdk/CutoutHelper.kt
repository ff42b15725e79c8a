/*
 * Works out padding that keeps a view clear of display cutouts, and opts an activity's window into
 * drawing into the cutout area. applyCutoutMode installs an insets listener that stores the cutout
 * rectangles in cutoutRects, and calculateSafePadding reads that list. Until insets arrive it
 * returns only the default padding. Each overlapping cutout is placed in a 3×3 grid of the screen
 * and padded away from on the side facing it, and the view is shrunk by that padding before the
 * next cutout is checked.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import kotlin.math.abs

class CutoutHelper {

    class ActivityWindowFinder {
        /**
         * Unwraps ContextWrapper layers until an Activity is found; returns null when the chain
         * holds no activity, as with the application context.
         */
        fun Context.findWindow(): Window? {
            var ctx = this
            while (ctx !is Activity) {
                if (ctx !is ContextWrapper) {
                    return null
                }
                ctx = ctx.baseContext
            }
            return ctx.window
        }
    }
    /**
     * Replaced whole on each insets pass; keeps its last value when the insets carry no cutout.
     */
    var cutoutRects: List<Rect> = listOf()
    companion object {
        private val windowFinder = ActivityWindowFinder()
    }

    /**
     * True when any corner of the view lies strictly inside the cutout, so rectangles that only
     * share an edge do not count.
     */
    private val viewEdgeInCutout = { cutout: Rect, view: Rect ->
        (view.left.isStrictlyBetween(cutout.left, cutout.right)
                && view.top.isStrictlyBetween(cutout.top, cutout.bottom))
                || (view.left.isStrictlyBetween(cutout.left, cutout.right)
                && view.bottom.isStrictlyBetween(cutout.top, cutout.bottom))
                || (view.right.isStrictlyBetween(cutout.left, cutout.right)
                && view.top.isStrictlyBetween(cutout.top, cutout.bottom))
                || (view.right.isStrictlyBetween(cutout.left, cutout.right)
                && view.bottom.isStrictlyBetween(cutout.top, cutout.bottom))
    }
    /**
     * The reverse test, a cutout corner strictly inside the view. A cross-shaped overlap, where no
     * corner of either lies inside the other, matches neither test.
     */
    private val cutoutEdgeInView = { cutout: Rect, view: Rect ->
        (cutout.left.isStrictlyBetween(view.left, view.right)
                && cutout.top.isStrictlyBetween(view.top, view.bottom))
                || (cutout.left.isStrictlyBetween(view.left, view.right)
                && cutout.bottom.isStrictlyBetween(view.top, view.bottom))
                || (cutout.right.isStrictlyBetween(view.left, view.right)
                && cutout.top.isStrictlyBetween(view.top, view.bottom))
                || (cutout.right.isStrictlyBetween(view.left, view.right)
                && cutout.bottom.isStrictlyBetween(view.top, view.bottom))
    }

    private fun Int.isStrictlyBetween(min: Int, max: Int): Boolean {
        return this > min && this < max
    }

    fun calculateSafePadding(
        context: Context,
        defaultPadding: Rect,
        viewPosition: Rect
    ): Rect {
        val paddingForSafeArea = Rect()
        // Copy of the view's bounds, moved by the padding found so far
        val viewCopy = Rect(viewPosition)
        val (screenWidth, screenHeight) = DisplayUtils.displayDimensions(context)

        cutoutRects.forEach { cutoutRect ->
            // If the edge of a view is in a cutout or the edge of a cutout is in a view,
            // the view is positioned under the cutout
            if (cutoutEdgeInView(cutoutRect, viewCopy) ||
                viewEdgeInCutout(cutoutRect, viewCopy)
            ) {
                val partOfScreenX: Int
                val partOfScreenY: Int

                // Example: on a 1080-wide screen the thirds fall at 360 and 720; a cutout spanning
                // 500 to 580 is in neither outer third, so partOfScreenX is 2.
                val oneThirdOfTheScreenWidth = screenWidth / 3
                val twoThirdsOfTheScreenWidth = screenWidth * 2 / 3

                // 1 = first third, 2 = middle, 3 = last third of the screen
                partOfScreenX = if (cutoutRect.left < oneThirdOfTheScreenWidth &&
                    cutoutRect.right < oneThirdOfTheScreenWidth) {
                    1
                } else if (cutoutRect.left > twoThirdsOfTheScreenWidth &&
                    cutoutRect.right > twoThirdsOfTheScreenWidth) {
                    3
                } else {
                    2
                }

                val oneThirdOfTheScreenHeight = screenHeight / 3
                val twoThirdsOfTheScreenHeight = screenHeight * 2 / 3

                // Same split vertically: a cutout from 0 to 80 on a 2400-high screen lies wholly
                // below 800, so partOfScreenY is 1, and with X at 2 this gives TOP_CENTER.
                partOfScreenY = if (cutoutRect.top < oneThirdOfTheScreenHeight &&
                    cutoutRect.bottom < oneThirdOfTheScreenHeight) {
                    1
                } else if (cutoutRect.top > twoThirdsOfTheScreenHeight &&
                    cutoutRect.bottom > twoThirdsOfTheScreenHeight) {
                    3
                } else {
                    2
                }

                // Null when no entry has this pair; null and any entry not listed below fall to
                // the else branch and add no padding.
                val position = CutoutPosition.values().firstOrNull {
                    it.horizontalPart == partOfScreenX &&
                        it.verticalPart == partOfScreenY
                }

                when (position) {
                    CutoutPosition.TOP_LEFT -> {
                        // Left-side cutouts push the view's left edge past the cutout's right
                        // edge: cutout right 120 and view left 40 give an offset of 80, added to
                        // defaultMinimumPadding of the default left padding.
                        val offset = abs(cutoutRect.right - viewCopy.left)
                        // Assignment replaces any padding an earlier cutout set on this side
                        // rather than adding to it.
                        paddingForSafeArea.left = defaultMinimumPadding(defaultPadding.left) + offset
                    }
                    CutoutPosition.TOP_CENTER -> {
                        val offset = abs(cutoutRect.bottom - viewCopy.top)
                        paddingForSafeArea.top = defaultMinimumPadding(defaultPadding.top) + offset
                    }
                    CutoutPosition.TOP_RIGHT -> {
                        val offset = abs(cutoutRect.left - viewCopy.right)
                        paddingForSafeArea.right = defaultMinimumPadding(defaultPadding.right) + offset
                    }
                    CutoutPosition.CENTER_LEFT -> {
                        val offset = abs(cutoutRect.right - viewCopy.left)
                        paddingForSafeArea.left = defaultMinimumPadding(defaultPadding.left) + offset
                    }
                    CutoutPosition.CENTER_RIGHT -> {
                        val offset = abs(cutoutRect.left - viewCopy.right)
                        paddingForSafeArea.right = defaultMinimumPadding(defaultPadding.right) + offset
                    }
                    CutoutPosition.BOTTOM_LEFT -> {
                        val offset = abs(cutoutRect.right - viewCopy.left)
                        paddingForSafeArea.left = defaultMinimumPadding(defaultPadding.left) + offset
                    }
                    CutoutPosition.BOTTOM_CENTER -> {
                        // BOTTOM_CENTER is the only case that pads the bottom edge, as TOP_CENTER
                        // is for the top.
                        val offset = abs(cutoutRect.top - viewCopy.bottom)
                        paddingForSafeArea.bottom = defaultMinimumPadding(defaultPadding.bottom) + offset
                    }
                    CutoutPosition.BOTTOM_RIGHT -> {
                        val offset = abs(cutoutRect.left - viewCopy.right)
                        paddingForSafeArea.right = defaultMinimumPadding(defaultPadding.right) + offset
                    }
                    else -> {
                        // No position matches this part of the screen
                    }
                }
                // Rebuilt from the original bounds, not the previous copy, so the padding totals
                // apply once and the next cutout is tested against the shrunk view.
                viewCopy.set(
                    viewPosition.left + paddingForSafeArea.left,
                    viewPosition.top + paddingForSafeArea.top,
                    viewPosition.right - paddingForSafeArea.right,
                    viewPosition.bottom - paddingForSafeArea.bottom
                )
            }
        }

        // Adds the found padding, passed through dpToPixels, to the default padding and clamps
        // each side between zero and the converted screen size on that axis.
        return Rect(
            (defaultPadding.left + paddingForSafeArea.left.dpToPixels())
                .coerceIn(0, screenWidth.dpToPixels()),
            (defaultPadding.top + paddingForSafeArea.top.dpToPixels())
                .coerceIn(0, screenHeight.dpToPixels()),
            (defaultPadding.right + paddingForSafeArea.right.dpToPixels())
                .coerceIn(0, screenWidth.dpToPixels()),
            (defaultPadding.bottom + paddingForSafeArea.bottom.dpToPixels())
                .coerceIn(0, screenHeight.dpToPixels())
        )
    }

    fun applyCutoutMode(activity: Activity) {
        // Does nothing below Android 11 (API 30).
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
            return
        }

        // Reads the requested cutout mode from the launching intent; -1 when absent, which fails
        // the check below.
        val cutoutModeExtra = activity.intent.getIntExtra("pAOKCM", -1)

        // Only the ALWAYS and SHORT_EDGES modes go on; any other value leaves the window
        // untouched.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            || cutoutModeExtra !in listOf(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        ) {
            return
        }

        // Turns off system-window fitting so the decor view receives the raw insets, cutouts
        // included.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)

        // Returns the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, windowInsets ->
            val cutouts = windowInsets.displayCutout
            cutouts?.boundingRects?.let { cutoutRects = it }
            windowInsets
        }

        // Sets ALWAYS on the found window even when the intent asked for SHORT_EDGES.
        with(windowFinder) { activity.findWindow() }?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS

        // Asks for a fresh insets pass so the listener fills cutoutRects without waiting for a
        // layout change.
        ViewCompat.requestApplyInsets(activity.window.decorView)
    }
}
