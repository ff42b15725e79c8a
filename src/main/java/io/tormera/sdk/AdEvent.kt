package io.tormera.sdk

/**
 * Trackable ad-lifecycle events; [toLowerName] gives the lowercase form of each name
 * (`impression`, `reward_click`, `skip`, `ad_reward`, `reward_impression`, plus the `video_*` set).
 */
internal enum class AdEvent {
    IMPRESSION,
    REWARD_CLICK,
    REWARD_IMPRESSION,
    SKIP,
    AD_REWARD,
    VIDEO_START,
    VIDEO_1ST_QUARTILE,
    VIDEO_MIDPOINT,
    VIDEO_3RD_QUARTILE,
    VIDEO_END,
    ;

    /**
     * The tracked string comes straight from the constant name, so renaming a constant changes it.
     */
    fun toLowerName(): String = name.lowercase()
}
