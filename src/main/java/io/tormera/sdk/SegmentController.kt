/*
 * Works out the segment control state from network status, a pending in-game purchase check and
 * the eligible ads in the repository. onDataUpdated caches whether the resolved segment data holds
 * any eligible ad. handleEvent marks a pending segment ad when a show opportunity arrives while an
 * eligible ad awaits show, and resetPendingFlag clears that mark. getSegmentResult reads these
 * volatile flags and walks a fixed order of checks to pick the state and reason.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

class SegmentController(
    private val networkMonitor: NetworkMonitor,
    private val advertisingProvider: () -> AdRepository?,
    private val hasUnityInGamePendingPurchase: () -> Boolean,
    ioDispatcher: CoroutineDispatcher
) : SegmentListener, SegmentSource, SegmentTrigger {

    @Volatile
    private var hasEligibleAds: Boolean = false

    /**
     * This flag is set by handleEvent and cleared by resetPendingFlag. While it is set, any result
     * that is online and has no pending purchase is APPLIED.
     */
    @Volatile
    private var hasPendingSegmentAd: Boolean = false

    override fun onDataUpdated(data: SegmentData): Unit {
        hasEligibleAds = SegmentAdsResolver.resolve(data).any { it.isEligible }
    }

    override suspend fun handleEvent(event: SegmentEvent): SegmentControlResult? {
        // Ignored events return null instead of a result and leave the pending flag untouched.
        if (event is SegmentEvent.Ignored) {
            return null
        } else if (event is SegmentEvent.ShowOpportunity && getEligibleItems()
                .run { isNotEmpty() && any { it.awaitsShow } }
        ) {
            hasPendingSegmentAd = true
        }
        return getSegmentResult()
    }

    override suspend fun resetPendingFlag(event: SegmentEvent): Unit {
        if (event is SegmentEvent.ShowOpportunity) {
            hasPendingSegmentAd = false
        }
    }

    fun getSegmentResult(): SegmentControlResult {
        // Read the volatile flag once so every branch reports the same value
        val eligible = hasEligibleAds
        // The checks run in priority order: offline wins over a pending purchase, which wins over
        // a pending segment ad. For example, being offline with the pending flag set still yields
        // NOT_NEEDED.
        return if (!networkMonitor.current().isOnline) {
            SegmentControlResult(
                isSegmentDataEligible = eligible,
                state = SegmentControlState.NOT_NEEDED
            )
        } else if (hasUnityInGamePendingPurchase()) {
            SegmentControlResult(
                isSegmentDataEligible = eligible,
                state = SegmentControlState.NOT_NEEDED_IAP_PENDING
            )
        } else if (hasPendingSegmentAd) {
            SegmentControlResult(
                isSegmentDataEligible = eligible,
                state = SegmentControlState.APPLIED
            )
        } else {
            // The repository is queried again here, so this branch reflects the ads as they are
            // now, not as they were at the last onDataUpdated.
            val otherAds = getEligibleItems()
            if (otherAds.isNotEmpty() && otherAds.any { it.awaitsShow }) {
                SegmentControlResult(
                    isSegmentDataEligible = eligible,
                    state = SegmentControlState.NOT_READY,
                    reason = SegmentControlReason.AWAITING_SHOW_OPPORTUNITY
                )
            } else if (otherAds.isNotEmpty()) {
                // Only the first eligible ad sets the reason. Its asset state is checked before
                // its IAP status, so an ad that is still loading reports ASSET_LOADING whatever
                // its IAP status.
                val eligibleAd = otherAds.first()
                val reason: SegmentControlReason =
                    when {
                        eligibleAd.assetState is AdUnit.AssetState.Loading -> {
                            SegmentControlReason.ASSET_LOADING
                        }
                        eligibleAd.assetState is AdUnit.AssetState.Failed -> {
                            SegmentControlReason.ASSET_LOAD_FAILED
                        }
                        else -> {
                            when (eligibleAd.iapStatus) {
                                is IapStatus.NewAdsNotLoaded -> {
                                    SegmentControlReason.NEW_ADS_NOT_YET_FINISHED_LOADING
                                }
                                is IapStatus.BillingConnectionError -> {
                                    SegmentControlReason.BILLING_CONNECTION_ERROR
                                }
                                is IapStatus.BillingInternalError -> {
                                    SegmentControlReason.BILLING_INTERNAL_ERROR
                                }
                                is IapStatus.ProductDataMissing -> {
                                    SegmentControlReason.PRODUCT_DATA_FOR_TYPE_MISSING
                                }
                                else -> {
                                    // Every IAP status not matched above reports IAP_INVALID.
                                    SegmentControlReason.IAP_INVALID
                                }
                            }
                        }
                    }
                SegmentControlResult(
                    isSegmentDataEligible = eligible,
                    state = SegmentControlState.NOT_READY,
                    reason = reason
                )
            } else if (eligible) {
                // This branch is reached only when the repository has no eligible ads, and the
                // cached flag alone then picks EXECUTED over NOT_NEEDED.
                SegmentControlResult(
                    isSegmentDataEligible = eligible,
                    state = SegmentControlState.EXECUTED
                )
            } else {
                SegmentControlResult(
                    isSegmentDataEligible = eligible,
                    state = SegmentControlState.NOT_NEEDED
                )
            }
        }
    }

    /**
     * A null repository from the provider counts as an empty list, so every branch that depends on
     * it falls through to the cached eligibility flag.
     */
    fun getEligibleItems() =
        (advertisingProvider()?.getAds() ?: emptyList())
            .filter { it.isEligible }
}
