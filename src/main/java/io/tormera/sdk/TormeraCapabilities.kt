/*
 * Value record holding two boolean capability flags and a segment-control state string.
 */
package io.tormera.sdk

data class TormeraCapabilities(
    val isTormeraControlled: Boolean,
    val segmentControlState: String,
    val isNoFillHandlingEnabled: Boolean,
)
