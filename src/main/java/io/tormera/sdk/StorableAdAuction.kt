package io.tormera.sdk

/**
 * Data class, so equality compares both bids and the platform.
 */
internal data class StorableAdAuction(
    val bidCpi: Double,
    val bidCpm: Int,
    val platform: String,
)
