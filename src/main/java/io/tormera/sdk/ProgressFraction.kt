package io.tormera.sdk

/** Reads the progress fraction of a view model, capped at 1. */
internal class ProgressFraction(private val state: AdViewModel) : () -> Float {
    /**
     * Progress 30 of volume 60 gives 0.5; volume 0 gives 1, but 0/0 gives NaN.
     */
    override fun invoke(): Float =
        (state.progress.value.toFloat() / state.volume.value.toFloat()).coerceAtMost(1.0F)
}
