package io.tormera.sdk

/**
 * All three values, high, med and low, are required and non-null.
 */
internal data class StorableAdSource(
    val high: String,
    val med: String,
    val low: String,
)
