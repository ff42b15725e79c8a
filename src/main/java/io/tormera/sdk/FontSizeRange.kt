/*
 * Holds a font size range checked at construction: min must be below max and step positive,
 * defaulting to 1.sp; equality and hashing use all three fields.
 */
package io.tormera.sdk

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

class FontSizeRange(
    val min: TextUnit,
    val max: TextUnit,
    val step: TextUnit = DEFAULT_STEP,
) {
    init {
        // Invariants validation
        require(min < max) { "min should be less than max, $this" }
        // Only the step's number is checked, so 0.sp or a negative step throws
        // IllegalArgumentException.
        require(step.value > 0) { "step should be greater than 0, $this" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontSizeRange) return false

        if (min != other.min) return false
        if (max != other.max) return false
        if (step != other.step) return false

        return true
    }

    /**
     * Uses the 31 multiplier over the same fields as equals, so equal ranges hash alike.
     */
    override fun hashCode(): Int {
        var result = min.hashCode()
        result = 31 * result + max.hashCode()
        result = 31 * result + step.hashCode()
        return result
    }

    override fun toString(): String {
        return "FontSizeRange(min=$min, max=$max, step=$step)"
    }

    companion object {
        /**
         * Default font size step.
         */
        val DEFAULT_STEP = 1.sp
    }
}
