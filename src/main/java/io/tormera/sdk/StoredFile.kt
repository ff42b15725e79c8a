package io.tormera.sdk

/**
 * A file kept in the asset store under key, at path (relative to the asset root).
 */
internal data class StoredFile(
    val key: String,
    val path: String,
)
