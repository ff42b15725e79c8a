/*
 * Gson model carrying user attributes under user_attributes, empty by default.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class UserContext(
    @SerializedName("user_attributes")
    val userAttributes: Map<String, Any?> = mutableMapOf(),
)
