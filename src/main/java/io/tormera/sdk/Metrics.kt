package io.tormera.sdk

/**
 * Playback settings of an ad: cost per install, optional skip and prompt settings, muted start.
 */
internal data class Metrics(
    val cpi: Double,
    val skip: Skip?,
    val prompt: Prompt?,
    val audioMuted: Boolean,
) {

    data class Skip(
        val countdown: Int,
        val delay: Int,
    )

    data class Prompt(
        val playback: Boolean,
        val dismiss: Boolean,
    )
}
