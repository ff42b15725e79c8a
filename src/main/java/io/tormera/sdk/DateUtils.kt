package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats the date as an ISO 8601 UTC string; below API 26 SimpleDateFormat is used instead of java.time.
 */
internal fun Date.formatIso8601(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ISO8601DateTimeFormatter.format(this.toInstant())
    } else {
        @Suppress("SimpleDateFormat")
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(this)
    }
}

/** The ISO 8601 UTC form [formatIso8601] writes, e.g. 2024-05-01T12:30:00Z. */
internal val ISO8601DateTimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).withZone(ZoneOffset.UTC)

/** Reads a date written by [formatIso8601]. */
internal fun String.parseIso8601ToDate(): Date =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .parse(this)!!
