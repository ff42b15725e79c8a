/*
 * Detects taps on a pointer input area: each press records the current time in pressedAt, and each
 * tap or long press calls onAction with its offset and the area's size.
 */
package io.tormera.sdk

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

internal suspend fun PointerInputScope.handleTapGestures(
    onAction: (AdAction, Offset, IntSize) -> Unit,
    pressedAt: MutableState<Long>,
    ) {
    detectTapGestures(
        onPress = {
            pressedAt.value = System.currentTimeMillis()
        },
        onTap = { offset -> onAction(AdAction.TAP, offset, size) },
        onLongPress = { offset -> onAction(AdAction.LONG_PRESS, offset, size) }
    )
}
