package io.tormera.sdk;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Methods taking a Continuation deliver their result through it. The rest return nothing.
 */
public interface AdFlowStorage extends Releasable, DeferredActionScheduler {
    void saveSession(AnalyticEventMeta meta, AdType type, Advertising advertising, String sessionKey, AdFlowParams flowParams,
                     SegmentControlState segmentControlState, ConnectionState connectionState, AdFormat adFormat, Map<String, ?> details);

    void updateSession(AnalyticEventMeta meta, AdType type, ConnectionState connectionState);

    void trackEvent(AnalyticEventMeta meta, Ad ad, ConnectionState connectionState, AdFormat adFormat);

    void removeUnit(AdType type);

    void clearSessions();

    void attachFlowSource(AdType type, AdFlowParams flowParams);

    Object getAll(Continuation<? super List<QueuedEvent>> continuation);

    Object deleteByIds(List<String> events, Continuation<? super Unit> continuation);

    // Helpers that fill in default arguments before delegating.
    static final class DefaultArgs {
        /**
         * Bit 2 of mask replaces type with null. connectionState is always passed as null.
         */
        public static void updateSession(AdFlowStorage adFlowStorage, AnalyticEventMeta meta, AdType data, ConnectionState response, int mask, Object marker) {
            adFlowStorage.updateSession(meta, (mask & 2) != 0 ? null : data, null);
        }

        /**
         * Forwards only meta and the ad. connectionState and adFormat are always passed as null.
         */
        public static void trackEvent(AdFlowStorage adFlowStorage, AnalyticEventMeta meta, Ad source, ConnectionState extraDetails, AdFormat adFlowParams, int mask, Object marker) {
            adFlowStorage.trackEvent(meta, source, null, null);
        }

        /**
         * Bit 0x40 clears connectionState and bit 0x80 clears adFormat. details is always passed
         * as null.
         */
        public static void saveSession(AdFlowStorage adFlowStorage, AnalyticEventMeta meta, AdType type, Advertising advertising, String sessionKey, AdFlowParams flowParams, SegmentControlState segmentControlState, ConnectionState connectionState, AdFormat adFormat, Map map, int mask, Object marker) {
            if ((mask & 0x40) != 0) {
                connectionState = null;
            }

            if ((mask & 0x80) != 0) {
                adFormat = null;
            }

            adFlowStorage.saveSession(meta, type, advertising, sessionKey, flowParams, segmentControlState, connectionState, adFormat, null);
        }
    }
}
