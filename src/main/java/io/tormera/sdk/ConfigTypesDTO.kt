/*
 * Gson wrapper holding one optional config value under the key global.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class ConfigTypesDTO<T>(
    @SerializedName("global")
    val global: T?
)
