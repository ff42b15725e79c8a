/*
 * Holds a target app's store id, icon URL and store name, any of which may be null; @JvmField
 * exposes them to Java as plain fields.
 */
package io.tormera.sdk

data class StorableTargetApp(
    @JvmField val storeId: String?,
    @JvmField val iconUrl: String?,
    @JvmField val storeName: String?,
)
