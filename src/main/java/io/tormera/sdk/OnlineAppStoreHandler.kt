/*
 * Tracks an app-store opportunity and handles its click, reporting the AdResult through
 * completion.
 */
package io.tormera.sdk

import android.app.Activity

internal interface OnlineAppStoreHandler {
    fun trackOnlineAppStoreOpportunity()

    fun handleOnlineAppStoreClick(
        activity: Activity,
        action: AdAction,
        showOptions: AdFormat?,
        completion: (AdResult) -> Unit
    )
}
