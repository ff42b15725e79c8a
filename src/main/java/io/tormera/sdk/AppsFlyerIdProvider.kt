/*
 * Supplies an id by reading it from key-value storage or, if none is saved, starting a background
 * read that fills it in later. On a storage miss the constructor calls fetchAppsFlyerId. That call
 * returns at once if the class named by a Base64 string can't be loaded. Otherwise it decodes two
 * Base64 keys and retries a preference read with them. On success it sets cachedId and saves the
 * id.
 */
package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppsFlyerIdProvider(
    val context: Context,
    private val storage: KeyValueStorage,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher
) {

    private val encodedPrimaryKey = "YXBwc2ZseWVyLWRhdGE="
    private val encodedSecondaryKey = "QUZfSU5TVEFMTEFUSU9O"
    private val encodedClassName = "Y29tLmFwcHNmbHllci5BcHBzRmx5ZXJMaWI="
    /**
     * Stays null after a storage miss until the launched read succeeds, so callers may see null
     * right after construction.
     */
    var cachedId: String?
        private set

    init {
        val cached = storage.get(StorageKey.APPSFLYER_STORAGE_KEY) as AppsFlyerId?
        cachedId = if (cached != null) {
            cached.id
        } else {
            fetchAppsFlyerId()
            null
        }
    }

    fun isAppsFlyerAvailable() = CommonUtils.decodeBase64(encodedClassName)?.let {
        try {
            Class.forName(it)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    } ?: false

    fun fetchAppsFlyerId() {

        if (!isAppsFlyerAvailable()) {
            return
        }

        CoroutineScope(mainDispatcher).launch {
            val primaryKey = CommonUtils.decodeBase64(encodedPrimaryKey)
            val secondaryKey = primaryKey?.let { CommonUtils.decodeBase64(encodedSecondaryKey) }

            val id = if (primaryKey != null && secondaryKey != null) {
                CommonUtils.retry(logger, 10, 100L, 1000L) {
                    PreferenceReader(this@AppsFlyerIdProvider, primaryKey, secondaryKey).read()
                }
            } else {
                null
            }

            if (id != null) {
                cachedId = id
                storage.set(StorageKey.APPSFLYER_STORAGE_KEY, AppsFlyerId(id))
            }
        }
    }
}
