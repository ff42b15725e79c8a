package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats the date as an ISO 8601 UTC string; below API 26 SimpleDateFormat is used instead of java.time.
 */
internal fun Date.formatIso8601(): String {
    return if (Build.VERSION.SDK_INT >= 26) {
        ISO8601DateTimeFormatter.format(this.toInstant())
    } else {
        @Suppress("SimpleDateFormat")
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(this)
    }
}
