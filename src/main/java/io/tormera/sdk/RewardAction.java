package io.tormera.sdk;

/**
 * Reward actions: skip to completion or pause the ad.
 */
public enum RewardAction {

    SKIP_TO_COMPLETION,

    PAUSE_AD,
}
