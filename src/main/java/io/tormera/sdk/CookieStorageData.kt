package io.tormera.sdk

/**
 * The cookie user id stored under StorageKey.COOKIE_STORAGE_KEY.
 */
internal data class CookieStorageData(
    val userId: String,
)
