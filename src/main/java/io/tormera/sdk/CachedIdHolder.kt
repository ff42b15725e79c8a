package io.tormera.sdk

/**
 * The Adjust id stored under StorageKey.ADJUST_STORAGE_KEY.
 */
internal data class CachedIdHolder(
    val adjustId: String?,
)
