/*
 * Keeps a started activity on the same orientation axis as the activity that launched it. The
 * caller tags the Intent with putOrientationExtra before starting it, and onCreate reads that
 * extra into requestedOrientation. The sensor variants still let the screen rotate within portrait
 * or within landscape.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity

abstract class OrientationLockActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An Intent without the extra falls back to fixed portrait, not sensor portrait.
        val allowedRequestedOrientation =
            intent.getIntExtra(ALLOWED_REQUESTED_ORIENTATION_EXTRA, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        requestedOrientation = allowedRequestedOrientation
    }

    companion object OrientationExtras {
        private const val ALLOWED_REQUESTED_ORIENTATION_EXTRA = "pAOK"

        // Locks the started activity to the orientation axis the caller is currently in.
        fun Intent.putOrientationExtra(activity: Activity) {
            // Every value other than ORIENTATION_LANDSCAPE, including undefined, maps to sensor
            // portrait.
            val currentOrientation = activity.resources.configuration.orientation
            putExtra(
                ALLOWED_REQUESTED_ORIENTATION_EXTRA,
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            )
        }
    }
}
