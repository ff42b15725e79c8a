package io.tormera.sdk

import android.app.Activity

internal interface OnlineAppStoreHandler {
    fun trackOnlineAppStoreOpportunity()

    fun handleOnlineAppStoreClick(
        activity: Activity,
        action: AdRequest,
        showOptions: AdFormat?,
        completion: (AdResult) -> Unit
    )
}
