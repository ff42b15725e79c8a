/*
 * Suspending storage of Reward entries: insert one or many, delete one or remove several, load
 * all, or query by a claimed flag. It also takes on the Releasable contract.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface StorableEntryDao extends Releasable {
    Object deleteEntry(Reward reward, Continuation<? super Unit> continuation);

    Object insertEntries(List<Reward> list, Continuation<? super Unit> continuation);

    Object insertEntry(Reward reward, Continuation<? super Unit> continuation);

    Object loadAllEntries(Continuation<? super List<Reward>> continuation);

    Object queryEntries(boolean claimed, Continuation<? super List<Reward>> continuation);

    Object removeEntries(List<Reward> list, Continuation<? super Unit> continuation);
}
