package io.tormera.sdk

/**
 * The manifest's global ad settings (`config.ads.global`). The SDK reads none of its keys.
 */
internal class AdConfigDto
