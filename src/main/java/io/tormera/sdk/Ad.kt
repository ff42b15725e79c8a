package io.tormera.sdk

/**
 * One showing of an ad: its type, the id this showing goes by in events ([objectId]), the ad,
 * how the show was asked for, the segment control state and extra event parameters.
 */
internal open class Ad(
    val adType: AdType,
    val objectId: String,
    val advertising: Advertising,
    val adFlowSource: AdFlowParams,
    val segmentControlState: SegmentControlState?,
    val extras: Map<String, Any>,
)
