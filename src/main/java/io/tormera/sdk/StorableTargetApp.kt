package io.tormera.sdk

/**
 * Every field is nullable, so any store detail may be absent.
 */
data class StorableTargetApp(
    val storeId: String?,
    val iconUrl: String?,
    val storeName: String?,
)
