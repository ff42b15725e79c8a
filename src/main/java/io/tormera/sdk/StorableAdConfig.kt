/*
 * Holds stored ad settings; @JvmField exposes each value as a public Java field without getters.
 */
package io.tormera.sdk

internal data class StorableAdConfig(
    @JvmField val cpi: Double,
    @JvmField val skip: StorableAdSkip?,
    @JvmField val prompt: StorableAdPrompt?,
    @JvmField val audioMuted: Boolean
)
