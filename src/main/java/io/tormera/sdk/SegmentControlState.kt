/*
 * Enums and a result type describing whether segment data is eligible for use. The result holds
 * the SegmentControlState reached and, optionally, the SegmentControlReason behind it.
 */
package io.tormera.sdk

enum class SegmentControlState {
    NOT_NEEDED,
    NOT_NEEDED_IAP_PENDING,
    APPLIED,
    NOT_READY,
    EXECUTED;

    fun beautified(): String = name.toLowerCaseRoot()
}

enum class SegmentControlReason {
    AWAITING_SHOW_OPPORTUNITY,
    ASSET_LOADING,
    ASSET_LOAD_FAILED,
    NEW_ADS_NOT_YET_FINISHED_LOADING,
    BILLING_CONNECTION_ERROR,
    BILLING_INTERNAL_ERROR,
    PRODUCT_DATA_FOR_TYPE_MISSING,
    IAP_INVALID,
}

data class SegmentControlResult(
    val isSegmentDataEligible: Boolean,
    val state: SegmentControlState,
    val reason: SegmentControlReason? = null,
)
