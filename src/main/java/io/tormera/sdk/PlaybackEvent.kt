package io.tormera.sdk

/**
 * Video playback progress points reported to ShowListener.onShowPlaybackEvent.
 */
enum class PlaybackEvent(private val raw: String) {
    START("start"),
    FIRST_QUARTILE("first_quartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("third_quartile");

    fun raw(): String = raw
}
