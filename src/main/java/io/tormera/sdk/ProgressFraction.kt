package io.tormera.sdk

/** Reads the progress fraction of a view model, capped at 1. */
internal class ProgressFraction(private val state: AdViewModel) : () -> Float {
    /**
     * Progress 30 of duration 60 gives 0.5; duration 0 gives 1, but 0/0 gives NaN.
     */
    override fun invoke(): Float =
        (state.progress.value / state.duration.value).coerceAtMost(1.0F)
}
