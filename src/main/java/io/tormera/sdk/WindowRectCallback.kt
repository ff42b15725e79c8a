/*
 * On each layout callback, builds the node's root-relative bounding Rect. It passes that Rect with
 * the context and baseRect to calculateSafePadding and forwards the result to the listener.
 */
package io.tormera.sdk

import android.content.Context
import android.graphics.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class WindowRectCallback(val listener: (Rect) -> Unit, val calculator: CutoutHelper, val context: Context, val baseRect: Rect) :
    (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Positions are truncated toward zero, and right and bottom add the integer size. For
        // example, x 10.7 with width 50 gives left 10 and right 60.
        listener.invoke(
            calculator.calculateSafePadding(
                context,
                baseRect,
                Rect(
                    coordinates.positionInRoot().x.toInt(), coordinates.positionInRoot().y.toInt(), coordinates.positionInRoot().x.toInt() + coordinates.size.width,
                    coordinates.positionInRoot().y.toInt() + coordinates.size.height
                )
            )
        )
    }
}
