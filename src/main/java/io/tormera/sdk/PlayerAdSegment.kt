/*
 * An Ad that also exposes the AdOverlay it plays through; the other arguments pass straight to Ad.
 */
package io.tormera.sdk

internal class PlayerAdSegment(
    type: AdType,
    objectId: String,
    advertising: Advertising,
    val player: AdOverlay,
    adFlowSource: AdFlowParams,
    state: SegmentControlState?,
    extras: Map<String, Any>
) : Ad(type, objectId, advertising, adFlowSource, state, extras)
