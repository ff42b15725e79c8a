package io.tormera.sdk

/**
 * Pairs an ad with an optional AdOverlay; player may be null.
 */
internal class AdWrapper(
    val ad: Advertising,
    val player: AdOverlay?,
)
