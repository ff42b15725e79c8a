package io.tormera.sdk

import android.os.Build

internal object DeviceInfo {
    /** Manufacturer and model, e.g. "Google Pixel 8". */
    val deviceModel: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"
}

internal fun String.containsCaseInsensitive(other: String): Boolean = contains(other, ignoreCase = true)

/**
 * Replaces each placeholder key of [replacements] in [url] with its value, URL-encoded.
 */
internal fun buildPostbackUrl(url: String, replacements: Map<String, String>): String =
    replacements.entries.fold(url) { result, (placeholder, value) ->
        result.replace(placeholder, java.net.URLEncoder.encode(value, "UTF-8"))
    }
