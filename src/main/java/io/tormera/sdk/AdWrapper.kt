package io.tormera.sdk

/**
 * Pairs an ad with an optional AdOverlay; options may be null.
 */
internal class AdWrapper(
    val ad: Advertising,
    val options: AdOverlay?,
)
