/*
 * Suspending save of a list of QueuedEvent objects as one batch.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface BatchSaver {
    Object saveBatch(List<QueuedEvent> list, Continuation<? super Unit> continuation);
}
