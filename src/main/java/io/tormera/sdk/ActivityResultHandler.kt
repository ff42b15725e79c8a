/*
 * Callback for an AdResult: a successful result asks adViewModel to skip, if allowed, for the held
 * activity, and a failed result is ignored.
 */
package io.tormera.sdk

import android.app.Activity

internal class ActivityResultHandler(
    private val adViewModel: AdViewModel,
    private val activity: Activity
) :
    Function1<AdResult, Unit> {
    override fun invoke(result: AdResult) {
        if (result.successful) {
            adViewModel.skipIfAllowed(
                activity = activity
            )
        }
    }
}
