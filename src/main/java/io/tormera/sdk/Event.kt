package io.tormera.sdk

/**
 * A stored ad tracker event: the tracker [url] to call for [event], with its JSON [payload].
 */
internal data class Event(
    val id: String,
    val url: String,
    val payload: String,
    val event: AdEvent,
)

/**
 * The tracker URLs an ad gives for an ad event.
 */
internal fun getUrls(advertising: Advertising, event: AdEvent): List<String> = with(advertising.tracker) {
    when (event) {
        AdEvent.IMPRESSION -> resume
        AdEvent.REWARD_CLICK -> click
        AdEvent.REWARD_IMPRESSION -> pause
        AdEvent.SKIP -> skip
        AdEvent.AD_REWARD -> close
        AdEvent.VIDEO_START -> start
        AdEvent.VIDEO_1ST_QUARTILE -> first
        AdEvent.VIDEO_MIDPOINT -> mid
        AdEvent.VIDEO_3RD_QUARTILE -> third
        AdEvent.VIDEO_END -> complete
    }
}

internal fun getUrls(ad: Ad, event: AdEvent): List<String> = getUrls(ad.advertising, event)
