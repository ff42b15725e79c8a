/*
 * Suspending step that maps a list of Advertising items to another list.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface ItemTransformer {
    Object transformItems(List<Advertising> list, Continuation<? super List<Advertising>> continuation);
}
