package io.tormera.sdk

/**
 * Persisted ad settings; skip and prompt may be absent.
 */
internal data class StorableAdConfig(
    val cpi: Double,
    val skip: StorableAdSkip?,
    val prompt: StorableAdPrompt?,
    val audioMuted: Boolean
)
