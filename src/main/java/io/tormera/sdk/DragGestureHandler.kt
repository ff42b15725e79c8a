package io.tormera.sdk

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlin.math.hypot

/**
 * Sorts each finished drag: a path over 100 px is a swipe; otherwise a drag lasting over 200 ms is
 * a long press; anything else is a tap.
 */
private suspend fun PointerInputScope.handleDragGestures(
    dragDistance: MutableState<Float>,
    dragOffset: MutableState<Offset>,
    startTime: MutableState<Long>,
    onGesture: (AdRequest, Offset, IntSize) -> Unit,
) {
    // dragOffset follows the pointer, so onGesture receives the end position plus the element
    // size.
    detectDragGestures(
        onDragStart = { offset ->
            dragDistance.value = 0f
            dragOffset.value = offset
            startTime.value = System.currentTimeMillis()
        },
        onDragEnd = {
            val duration = System.currentTimeMillis() - startTime.value
            val event = when {
                // Distance is the summed path length, not start to end: 60 px out and 60 px back
                // adds up to 120 px, a swipe.
                dragDistance.value > 100f -> AdRequest.SWIPE
                duration > 200 -> AdRequest.LONG_PRESS
                else -> AdRequest.TAP
            }
            onGesture(event, dragOffset.value, size)
        },
        onDrag = { _, dragAmount ->
            dragDistance.value += hypot(dragAmount.x, dragAmount.y)
            dragOffset.value = Offset(dragOffset.value.x + dragAmount.x, dragOffset.value.y + dragAmount.y)
        }
    )
}
