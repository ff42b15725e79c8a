/*
 * An exception for a failed ad show, tagged with a Type and an optional reason code.
 */
package io.tormera.sdk

/**
 * When message is null, reasonCode becomes the exception message; when both are null, the message
 * stays null.
 */
class ShowError(val type: Type, message: String? = null, val reasonCode: String? = null) : Exception(message ?: reasonCode) {
    enum class Type {
        NOT_INITIALIZED,
        ALREADY_SHOWING,
        OFFLINE_ADS_DISABLED,
        ONLINE_ADS_DISABLED,
        NO_AD_CACHED,
        NO_AD_ASSETS_LOADED,
        NO_AD_AVAILABLE,
        NO_AD_DATA_LOADED,
        INTERNAL_ERROR,
        FORCE_CLOSED_BY_APPLICATION,
        FORCE_CLOSED_BY_SYSTEM,
        ERROR_WHILE_SHOWING,
        MEDIA_FILE_NOT_FOUND,
        MEDIA_PLAYER_ERROR,
        SKIPPED;

        val nameBeautified: String
            get() = name.toLowerCaseRoot()
    }
}
