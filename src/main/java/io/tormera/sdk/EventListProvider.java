package io.tormera.sdk;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventListProvider extends ValueProvider<List<? extends Map<String, Object>>> {
    /**
     * Suspend-style: counts the event towards the session depth.
     */
    Object track(SessionDepthAnalyticEvent event, Continuation<? super Unit> continuation);
}
