package io.tormera.sdk;

/**
 * Bridge interface for passing show events to a listener.
 */
interface ShowListenerBridge {

    /**
     * Called by SDK when a show action happens.
     */
    void onShowAction(String showActionJson);

    /**
     * Called by SDK when ad was displayed on the screen.
     */
    void onShowImpression(String showImpressionJson);

    /**
     * Called by SDK when the show has completed.
     */
    void onShowCompleted();

    /**
     * Called when something went wrong with showing an ad.
     */
    void onShowFailed(String showFailedJson);

    /**
     * Called by SDK on a playback event.
     */
    void onShowPlaybackEvent(String showPlaybackEventJson);

    /**
     * Called by SDK when the user has earned a reward.
     */
    void onUserEarnedReward(String userEarnedRewardJson);

}
