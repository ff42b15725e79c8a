/*
 * Records a reward earned from an ad as Serializable data, including its ad type, flow source,
 * click source and timestamp.
 */
package io.tormera.sdk

import java.io.Serializable

/**
 * The claimed flag and both install-tracking flags are var, so they can change after creation
 * while the other fields stay fixed.
 */
internal data class Reward(
    val id: String,
    val adType: AdType,
    var claimed: Boolean,
    val timestamp: Long,
    val advertising: Advertising,
    val adFlowSource: AdFlowParams,
    val segmentControlState: SegmentControlState?,
    val clickSource: AdFormat?,
    var wasInstallOpportunityTracked: Boolean,
    var wasInstallClickTracked: Boolean,
) : Serializable {
    /**
     * Copies id, ad type, advertising, flow source and segment state from the Ad; install flags
     * default to false.
     */
    constructor(
        ad: Ad,
        claimed: Boolean,
        timestamp: Long,
        clickSource: AdFormat?,
        wasInstallOpportunityTracked: Boolean = false,
        wasInstallClickTracked: Boolean = false,
    ) : this(
        id = ad.objectId,
        adType = ad.adType,
        claimed = claimed,
        timestamp = timestamp,
        advertising = ad.advertising,
        adFlowSource = ad.adFlowSource,
        segmentControlState = ad.segmentControlState,
        clickSource = clickSource,
        wasInstallOpportunityTracked = wasInstallOpportunityTracked,
        wasInstallClickTracked = wasInstallClickTracked
    )

    companion object
}
