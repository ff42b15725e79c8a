/*
 * Schedules an action for later and returns a BlockHolder for it.
 */
package io.tormera.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface DeferredActionScheduler {
    BlockHolder schedule(Function0<Unit> action);
}
