package io.tormera.sdk

import android.app.Activity

internal interface AdPresenter {
    fun dismiss()

    val presenter: AdBannerComposer

    /**
     * Presents on the given activity, and the completion receives the result.
     */
    fun present(activity: Activity, action: AdAction, clickSource: AdFormat, completion: (AdResult) -> Unit)
}
