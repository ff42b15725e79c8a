/*
 * Error event adding a numeric code and optional message to a typed id, printed as JSON-style
 * text.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * Error event with a code and a message.
 */
internal class ErrorEvent(
    id: String,
    type: AssetType,
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("errorMessage") val errorMessage: String?,
) : TypedIdentifier(id, type) {
    override fun toString(): String {
        // errorCode is written as a quoted string, and a null message prints as "null" in quotes.
        return "{\"id\":\"$id\",\"type\":\"$type\"," +
            "\"errorCode\":\"$errorCode\",\"errorMessage\":\"$errorMessage\"}"
    }
}
