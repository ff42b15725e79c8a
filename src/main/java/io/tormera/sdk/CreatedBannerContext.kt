package io.tormera.sdk

/**
 * Encapsulates data about banners and further handling.
 */
internal data class CreatedBannerContext(
    val activityHash: Int,
    val adView: TormeraAdView,
    val listener: AdViewListener,
)
