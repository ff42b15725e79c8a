/*
 * Gson model that pairs a manifest with its expiry time; each field also accepts its listed
 * alternate JSON key.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class ManifestConfig(
    @SerializedName(value = "expire_at", alternate = ["a"])
    val expireAt: Date,
    @SerializedName(value = "manifest", alternate = ["b"])
    val manifest: ManifestDTO,
)
