/*
 * Asks Play services for the App Set ID when built and keeps it only for developer scope; appSetId
 * stays null until that asynchronous callback succeeds, and for good if the task fails or the
 * scope differs.
 */
package io.tormera.sdk

import android.content.Context

import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo

internal class AppSetIdProvider(context: Context) {

    @JvmField
    internal var appSetId: String? = null

    init {
        AppSet.getClient(context)
            .appSetIdInfo
            .addOnSuccessListener(::handleAppSetIdInfo)
    }

    private fun handleAppSetIdInfo(info: AppSetIdInfo) {
        if (info.scope == AppSetIdInfo.SCOPE_DEVELOPER) {
            appSetId = info.id
        }
    }

}
