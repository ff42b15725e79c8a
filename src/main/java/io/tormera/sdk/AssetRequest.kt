package io.tormera.sdk

/**
 * A request to have the asset of ad id, found at url, available locally.
 */
internal data class AssetRequest(
    val id: String,
    val isOutdated: Boolean,
    val url: String,
)
