package io.tormera.sdk

/**
 * Holds the cookie user_id for this install. The id is read from [KeyValueStorage];
 * on first use a new UUIDv7 is generated and stored.
 */
internal class CookieUserId(storage: KeyValueStorage) {
    var userId: String

    init {
        var stored = storage.get<CookieStorageData>(StorageKey.COOKIE_STORAGE_KEY)
        // Only the first run generates an id; storing it lets later instances reuse the same one.
        if (stored == null) {
            val fresh = UuidGenerator.instance.generateUuid().toString()
            stored = CookieStorageData(userId = fresh)
            storage.set(StorageKey.COOKIE_STORAGE_KEY, stored)
        }
        userId = stored.userId
    }
}
