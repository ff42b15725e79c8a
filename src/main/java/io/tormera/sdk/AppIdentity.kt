package io.tormera.sdk

/**
 * The app a store ad promotes: its store id, icon and store name.
 */
internal data class AppIdentity(
    val storeId: String,
    val iconUrl: String?,
    val storeName: String,
)
