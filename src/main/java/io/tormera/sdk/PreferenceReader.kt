/*
 * Reads one string from a named private SharedPreferences file through the provider's context,
 * giving null when the key is missing.
 */
package io.tormera.sdk

import android.content.Context

internal class PreferenceReader(
    private val preferenceHolder: AppsFlyerIdProvider,
    private val preferencesName: String,
    private val key: String,
) {
    fun read(): String? =
        preferenceHolder.context
            .getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .getString(key, null)
}
