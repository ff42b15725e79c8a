package io.tormera.sdk;

import android.app.Activity;

/** Start the ad showing flow. */
public interface AdShowLauncher {

    /** Launch ad showing. */
    void launch(RewardAdImpl ad, Activity activity, StoreLaunchCallback callback);

}
