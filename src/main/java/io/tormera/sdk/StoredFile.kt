package io.tormera.sdk

/**
 * A file kept in the asset store under key, at path.
 */
internal data class StoredFile(
    val key: String,
    val path: String,
)
