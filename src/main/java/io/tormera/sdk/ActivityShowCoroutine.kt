/*
 * Decides from the current network state whether a deferred ad can now be shown on the
 * controller's activity, or whether the controller should only refresh its state.
 */
package io.tormera.sdk

import android.app.Activity

internal class ActivityShowCoroutine(
    private val state: BreathState,
    private val adController: BaseAdShow,
    private val onActivityReady: (Activity, AdResult) -> Unit,
) {
    fun invoke() {
        val networkReady = state.network.connected
        if (networkReady) { adController.onRewardReady() }

        val activity = adController.activity
        if (activity == null) {
            adController.refreshState(networkReady)
        } else if (networkReady && adController.isDeferred.get()) {
            // This branch requires pendingAction and clickSource to be set, otherwise the !!
            // throws.
            val action = adController.pendingAction!!
            val format = adController.clickSource!!
            adController.present(activity, action, format) {
                onActivityReady(activity, it)
            }
        } else {
            adController.refreshState(networkReady)
        }
    }
}
