/*
 * Groups three flags and a segment control state into one immutable value.
 */
package io.tormera.sdk

data class Capabilities(
    val isTormeraControlledSegmentManifest: Boolean,
    val isTormeraControlledSegment: Boolean,
    val segmentControlState: SegmentControlState,
    val isNoFillHandlingEnabled: Boolean
)
