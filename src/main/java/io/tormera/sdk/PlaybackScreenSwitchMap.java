/*
 * Lookup table from ScreenKind ordinal to case number: ENDSCREEN maps to 1, PLAYBACK to 2, and any
 * ordinal not set stays 0.
 */
package io.tormera.sdk;

public final class PlaybackScreenSwitchMap {
    public static final int[] $SwitchMap$io$tormera$sdk$ScreenKind;

    static {
        int[] mapping = new int[ScreenKind.values().length];
        mapping[ScreenKind.ENDSCREEN.ordinal()] = 1;
        mapping[ScreenKind.PLAYBACK.ordinal()] = 2;
        $SwitchMap$io$tormera$sdk$ScreenKind = mapping;
    }
}
