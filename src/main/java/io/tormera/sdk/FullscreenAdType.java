/*
 * Fullscreen ad kinds only, rewarded and interstitial, without banner.
 */
package io.tormera.sdk;

public enum FullscreenAdType {
    REWARDED,
    INTERSTITIAL;
}
