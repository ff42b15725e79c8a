package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * @property id AppsFlyer ID
 */
internal data class AppsFlyerId(
    @SerializedName("id") val id: String,
)
