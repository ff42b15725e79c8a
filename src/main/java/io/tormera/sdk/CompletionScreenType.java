/*
 * Two screen kinds: an ad completion screen and a playback screen.
 */
package io.tormera.sdk;

public enum CompletionScreenType {
    AD_COMPLETION_SCREEN,
    PLAYBACK_SCREEN
}
