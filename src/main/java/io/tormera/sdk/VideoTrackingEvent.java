/*
 * Pairs each of four video progress points (start, first quartile, midpoint and third quartile)
 * with its matching PlaybackEvent and AdEvent constants, so one value converts to either event
 * type.
 */
package io.tormera.sdk;

public enum VideoTrackingEvent {
    START(PlaybackEvent.START, AdEvent.VIDEO_START),
    FIRST_QUARTILE(PlaybackEvent.FIRST_QUARTILE, AdEvent.VIDEO_1ST_QUARTILE),
    MIDPOINT(PlaybackEvent.MIDPOINT, AdEvent.VIDEO_MIDPOINT),
    THIRD_QUARTILE(PlaybackEvent.THIRD_QUARTILE, AdEvent.VIDEO_3RD_QUARTILE),
    ;

    public final PlaybackEvent playbackEvent;
    public final AdEvent adEvent;

    VideoTrackingEvent(PlaybackEvent playbackEvent, AdEvent adEvent) {
        this.playbackEvent = playbackEvent;
        this.adEvent = adEvent;
    }
}
