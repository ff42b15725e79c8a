package io.tormera.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens the promoted app's page in the store app through an Android intent.
 */
internal class AppStore(private val logger: Logger) : AdShowLauncher {

    override fun launch(ad: RewardAdImpl, activity: Activity, callback: StoreLaunchCallback) {
        // For a store ad, appName holds the target app's store id.
        val uri = Uri.parse("market://details?id=${ad.appName}")
        logger.d("launch - uri = $uri")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            callback.onSuccess()
        } catch (e: ActivityNotFoundException) {
            logger.e("launch - no store app for $uri")
            callback.onError(e.message ?: "No store app to open $uri")
        }
    }
}
