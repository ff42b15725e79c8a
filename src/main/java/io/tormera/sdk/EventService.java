package io.tormera.sdk;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventService extends Releasable, DeferredActionScheduler {
    Object loadEvents(Continuation<? super List<Event>> continuation);
    Object clearIds(List<String> list, Continuation<? super Unit> continuation);
    void showAd(AdEvent adEvent, AdType adType, Advertising advertising, String str, AdFlowParams flowParams, SegmentControlState segmentControlState, ConnectionState connectionState, AdFormat adFormat, Map<String, ? extends Object> map);
    void show(AdEvent adEvent, Ad ad, ConnectionState connectionState, AdFormat adFormat);

    /** Helpers that fill in default arguments for EventService calls. */
    final class EventServiceDefaults {

        public EventServiceDefaults() {
        }

        /**
         * Mask bit 64 replaces connectionState with null and bit 128 replaces adFormat. The extras
         * passed on are always null whatever map is given, and obj is unused.
         */
        public static void showAd(EventService repository, AdEvent adEvent, AdType adType, Advertising advertising, String str, AdFlowParams flowParams, SegmentControlState segmentControlState, ConnectionState connectionState, AdFormat adFormat, Map map, int i, Object obj) {
            int defaultMask = i;
            Map<String, ? extends Object> extras = null;
            repository.showAd(adEvent, adType, advertising, str, flowParams, segmentControlState, (defaultMask & 64) != 0 ? null : connectionState, (defaultMask & 128) != 0 ? null : adFormat, extras);
        }

        /**
         * Always forwards null connectionState and adFormat whatever the mask holds; the arguments
         * i and obj are ignored.
         */
        public static void show(EventService repository, AdEvent adEvent, Ad ad, ConnectionState connectionState, AdFormat adFormat, int i, Object obj) {
            repository.show(adEvent, ad, null, null);
        }
    }
}
