/*
 * Auction data for a stored ad: bid values and a platform name.
 */
package io.tormera.sdk

internal data class StorableAdAuction(
    @JvmField val bidCpi: Double,
    @JvmField val bidCpm: Int,
    @JvmField val platform: String,
)
