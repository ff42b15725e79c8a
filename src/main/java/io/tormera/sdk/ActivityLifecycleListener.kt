package io.tormera.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks a single activity by its hashCode. Callbacks for any other activity only log.
 */
internal class ActivityLifecycleListener(
    private val manager: BannerAdRoller,
    private val activityHash: Int
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        manager.logger.d("onActivityResumed ${activity.hashCode()}")

        // adViewId and isResumed are set before canRoll is asked, even when nothing is shown.
        if (activity.hashCode() == activityHash) {
            manager.adViewId = activityHash
            manager.isResumed = true

            if (manager.canRoll()) {
                manager.isHidden = false
                manager.startRolling()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        manager.logger.d("onActivityPaused ${activity.hashCode()}")

        if (activity.hashCode() == activityHash) {
            manager.isResumed = false
            // isResumed is cleared on every pause, but the ad is paused and hidden only while
            // the roller is running.
            if (manager.running.get()) {
                manager.isHidden = true
                manager.stopRolling()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        manager.logger.d("onActivityDestroyed ${activity.hashCode()}")

        if (activity.hashCode() == activityHash) {
            // Destroys the ad views of this activity while dropping them from the slots
            manager.banners =
                manager.banners.filterNot {
                    if (it.activityHash == activityHash) {
                        it.adView.destroy()
                        true
                    } else {
                        false
                    }
                }

            // After the tracked activity is gone, the listener removes its hash and unregisters
            // itself, so it gets no further callbacks.
            manager.activityHashes.remove(activityHash)
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

}
