/*
 * Describes, for Gson mapping, a manifest made of metadata, config, an optional ad list and a
 * token. Config holds ad and cache settings plus an optional tracker section.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class ManifestDTO(
    @SerializedName("meta")
    val meta: MetaDTO,
    @SerializedName("config")
    val config: ConfigDTO,
    @SerializedName("ads")
    val ads: List<AdDto>?,
    @SerializedName("token")
    val token: String
) {

    data class ConfigDTO(
        @SerializedName("ads")
        val ads: ConfigTypesDTO<AdConfigDto>,
        @SerializedName("cache")
        val cache: ConfigTypesDTO<CacheConfigDTO>,
        @SerializedName("tracker")
        val tracker: TrackerConfigDTO?,
    )
}
