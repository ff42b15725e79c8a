package io.tormera.sdk

/**
 * Ids of the banners currently enabled, stored under StorageKey.BANNER_STORAGE_KEY.
 */
internal data class BannerList(
    val bannerIds: MutableList<String>,
)
