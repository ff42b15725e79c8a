/*
 * Lists the three ad kinds: rewarded, interstitial and banner.
 */
package io.tormera.sdk;

public enum AdType {
    REWARDED,
    INTERSTITIAL,
    BANNER;
}
