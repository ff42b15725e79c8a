package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * @property isInstallReferrerTracked Whether install referrer data has already been tracked.
 */
internal data class GeneralStorageData(
    @SerializedName("is_install_referrer_tracked")
    var isInstallReferrerTracked: Boolean = false,
    @SerializedName("timestamp_since_last_successful_manifest_data_sync")
    var timestampSinceLastSuccessfulManifestDataSync: Long? = null,
    @SerializedName("server_time_sync")
    var serverTimeSync: TimeSync? = null,
)
