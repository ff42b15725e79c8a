package io.tormera.sdk

/**
 * Tracker URLs of an ad, one list per tracked moment of playback and interaction.
 */
internal data class AdTrackerUrls(
    val start: List<String>,
    val first: List<String>,
    val mid: List<String>,
    val third: List<String>,
    val complete: List<String>,
    val resume: List<String>,
    val skip: List<String>,
    val pause: List<String>,
    val close: List<String>,
    val click: List<String>,
)
