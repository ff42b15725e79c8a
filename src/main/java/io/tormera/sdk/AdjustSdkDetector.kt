package io.tormera.sdk

import android.content.Context
import android.util.Base64
import kotlinx.coroutines.CoroutineDispatcher

/** Checks whether a third-party SDK class is available and keeps the ID cached in storage.
 *
 * @property context Android [Context]
 * @property storage Key-value storage where internal data (Adjust ID) is stored
 * @property logger Logger
 * @property ioDispatcher IO coroutine dispatcher
 */
internal class AdjustSdkDetector(
    private val context: Context,
    private val storage: KeyValueStorage,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) {

    var cachedId: String?
        private set

    init {
        val cachedIdHolder = storage.get<CachedIdHolder>(StorageKey.ADJUST_STORAGE_KEY)
        // Null when nothing is stored under the key; the ID is logged only when a holder exists.
        cachedId = cachedIdHolder?.also { logger.v("Cached ID = ${it.adjustId}") }?.adjustId
    }

    /** Checks whether the class whose name is stored Base64-encoded can be loaded.
     *
     * @return true if the class was found, false otherwise
     */
    fun isSdkClassPresent(): Boolean {
        val className = try {
            // Bad Base64 or any other decoding exception becomes null, so the check returns false
            // instead of throwing.
            Base64.decode(encodedClassName, Base64.DEFAULT)
                ?.let { String(it, charset(charsetName = "UTF-8")) }
        } catch (e: Exception) {
            null
        }

        if (className == null) return false
        return try {
            // Only ClassNotFoundException is caught; other errors raised while loading or
            // initialising the class reach the caller.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private companion object {
        const val encodedClassName = "Y29tLmFkanVzdC5zZGsuQWRqdXN0"
        const val secondaryEncodedName = "QWRqdXN0SW9BY3Rpdml0eVN0YXRl"
    }
}
