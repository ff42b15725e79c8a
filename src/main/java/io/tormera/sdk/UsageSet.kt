package io.tormera.sdk

/**
 * Ids an ad picker has already used, in the order they were used.
 */
internal data class UsageSet(
    val ids: LinkedHashSet<String>,
)
