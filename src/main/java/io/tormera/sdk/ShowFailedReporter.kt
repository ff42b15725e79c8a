/*
 * Tracks a show_failed analytics event whose reason and detailed_reason come from the ShowError,
 * with segment_control_state sent as null.
 */
package io.tormera.sdk

internal class ShowFailedReporter(
    private val tracker: AdFlowStorage,
    private val error: ShowError,
) {
    fun report() {
        val params = mapOf(
            "reason" to error.type.nameBeautified,
            "detailed_reason" to error.message,
            "segment_control_state" to null,
        ) + emptyMap()
        tracker.trackEvent(AnalyticEventMeta("show_failed", params))
    }
}
