/*
 * JSON model with three nullable URL fields keyed high, med and low.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class UrlsDTO(
    @SerializedName("high")
    var high: String?,

    @SerializedName("med")
    var med: String?,

    @SerializedName("low")
    var low: String?,
)
