/*
 * Starts the onGoalReached job on every call whose value is above 30, so 30.5 triggers it but 30
 * does not.
 */
package io.tormera.sdk

import kotlinx.coroutines.Job

internal class ThresholdTrigger(private val onGoalReached: () -> Job) : Function1<Float, Unit> {
    override fun invoke(p1: Float) {
        if (p1 > 30) onGoalReached.invoke()
    }
}
