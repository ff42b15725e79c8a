package io.tormera.sdk

/**
 * Auction result of an ad: the bids and the platform that won.
 */
internal data class AdAuction(
    val bidCpi: Double,
    val bidCpm: Int,
    val platform: String,
)
