/*
 * Holds three strings named high, medium and low; @JvmField exposes them to Java as plain fields
 * without getters.
 */
package io.tormera.sdk

internal data class StorableAdSource(
    @JvmField val high: String,
    @JvmField val medium: String,
    @JvmField val low: String,
)
