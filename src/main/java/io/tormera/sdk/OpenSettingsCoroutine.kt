/*
 * Opens the system settings screen from an activity, then clears the view model's isSkipClicked
 * flag after a 400 ms pause. The helper logs a fixed message before starting any non-null intent.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.safedk.android.utils.Logger
import kotlinx.coroutines.delay

internal suspend fun openSettings(activity: Activity, viewModel: AdViewModel) {
    startActivityWithLog(activity, Intent(Settings.ACTION_SETTINGS))
    delay(400L)
    viewModel.isSkipClicked.value = false
}

// Logs the call before starting the activity; a null intent is ignored
fun startActivityWithLog(activity: Activity, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
        return
    }
    activity.startActivity(intent)
}
