/*
 * Sorts each finished drag on a composable into a swipe, long press or tap and reports it with the
 * final pointer position and the element size. withSwipe keeps three remembered state holders
 * across recompositions and passes them to handleDragGestures. That function resets them when a
 * drag starts, adds up path length and position while dragging, and picks the action when the drag
 * ends.
 */
package io.tormera.sdk

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import kotlin.math.hypot

private suspend fun PointerInputScope.handleDragGestures(
    dragDistance: MutableState<Float>,
    dragOffset: MutableState<Offset>,
    startTime: MutableState<Long>,
    onGesture: (AdAction, Offset, IntSize) -> Unit,
) {
    detectDragGestures(
        onDragStart = { offset ->
            dragDistance.value = 0f
            dragOffset.value = offset
            startTime.value = System.currentTimeMillis()
        },
        onDragEnd = {
            val duration = System.currentTimeMillis() - startTime.value
            val event = when {
                // Distance is the summed path length in pixels, not net displacement, so a 60 px
                // drag out and back totals 120 px and counts as a swipe; distance is checked
                // before duration.
                dragDistance.value > 100f -> AdAction.SWIPE
                // For example, a 50 px drag lasting 300 ms is a long press, while 50 px in 150 ms
                // is a tap.
                duration > 200 -> AdAction.LONG_PRESS
                else -> AdAction.TAP
            }
            onGesture(event, dragOffset.value, size)
        },
        onDrag = { _, dragAmount ->
            dragDistance.value += hypot(dragAmount.x, dragAmount.y)
            dragOffset.value = Offset(dragOffset.value.x + dragAmount.x, dragOffset.value.y + dragAmount.y)
        }
    )
}

/**
 * Reports each finished drag on this element as a swipe, long press or tap.
 */
internal fun Modifier.withSwipe(onGesture: (AdAction, Offset, IntSize) -> Unit): Modifier = composed {
    val dragDistance = remember { mutableStateOf(0f) }
    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    val startTime = remember { mutableStateOf(0L) }
    // The Unit key means the gesture handler is not restarted on recomposition, so the onGesture
    // lambda captured first stays in use.
    pointerInput(Unit) { handleDragGestures(dragDistance, dragOffset, startTime, onGesture) }
}
