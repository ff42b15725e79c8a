package io.tormera.sdk

/**
 * Where a display cutout lies: horizontalPart and verticalPart are the screen thirds (1, 2, 3).
 */
enum class CutoutPosition(val horizontalPart: Int, val verticalPart: Int) {
    TOP_LEFT(1, 1),
    TOP_CENTER(2, 1),
    TOP_RIGHT(3, 1),
    CENTER_LEFT(1, 2),
    CENTER_RIGHT(3, 2),
    BOTTOM_LEFT(1, 3),
    BOTTOM_CENTER(2, 3),
    BOTTOM_RIGHT(3, 3),
}
