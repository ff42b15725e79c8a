package io.tormera.sdk

import android.content.SharedPreferences

/**
 * Writes a value as JSON under the key's prefKey.
 */
internal object SharedPrefsWriter {

    fun <T> write(preferences: SharedPreferences, key: StorageKey, value: T) {
        preferences.edit().putString(key.prefKey, ServiceContainer.gson.toJson(value)).apply()
    }
}
