/*
 * Two screen kinds; PlaybackScreenSwitchMap indexes its table by their ordinals.
 */
package io.tormera.sdk;

public enum ScreenKind {
    PLAYBACK,
    ENDSCREEN
}
