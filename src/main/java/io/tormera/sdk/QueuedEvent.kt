/*
 * Turns a stored analytics event into the Gson-serialised form used for upload. QueueMapper copies
 * the fields across and reads the stored timestamp as milliseconds for Date before formatting it.
 * It parses the stored params string back into a JSON tree, so params is sent as nested JSON
 * rather than as a quoted string.
 */
package io.tormera.sdk

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import java.util.Date

/**
 * One stored analytics event as it is uploaded; [timestamp] is ISO 8601 (UTC) and [params] the
 * stored payload.
 */
data class QueuedEvent(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("cookie_id") val cookieId: String?,
    @SerializedName("params") val params: JsonElement,
    @SerializedName("priority") val priority: Priority,
)

/**
 * JsonParser.parseString throws when the stored params is not valid JSON, so the mapping of that
 * event fails.
 */
internal object QueueMapper {
    fun mapToQueuePayload(event: StorableAnalyticEvent): QueuedEvent = QueuedEvent(
        id = event.id,
        name = event.eventName,
        timestamp = Date(event.timestamp).formatIso8601(),
        sessionId = event.sessionId,
        cookieId = event.cookieId,
        params = JsonParser.parseString(event.params),
        priority = event.priority,
    )
}
