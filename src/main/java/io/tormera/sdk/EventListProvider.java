package io.tormera.sdk;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

public interface EventListProvider extends ValueProvider<List<? extends Map<String, Object>>> {
    /**
     * The raw Continuation makes this a suspend call whose result type is unchecked.
     */
    Object track(Object event, Continuation continuation);
}
