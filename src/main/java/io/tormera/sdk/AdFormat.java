/*
 * Ad format choices, each carrying a fixed int value; values 7 to 9 are skipped and AUTO is 10.
 */
package io.tormera.sdk;

public enum AdFormat {
    ENDSCREEN(1),
    OVERLAY(2),
    FULLSCREEN_CTA_ENDSCREEN(3),
    FULLSCREEN_CTA_VIDEO(4),
    CTA_BANNER(5),
    FULLSCREEN_CTA_BANNER(6),
    AUTO(10);

    public final int value;

    private AdFormat(int i) {
        this.value = i;
    }
}
