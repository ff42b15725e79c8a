/*
 * Why a manifest fetch ran; fetchAndStoreManifest logs the reason.
 */
package io.tormera.sdk

enum class FetchReason {
    NETWORK_STATE_CHANGE,
    APP_STATE_CHANGE,
    USER_CONTEXT_UPDATE,
}
