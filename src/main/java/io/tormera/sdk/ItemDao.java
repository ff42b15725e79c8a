package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Insertion takes Advertising items, while removal takes Reward items.
 */
public interface ItemDao {
    Object clearAll(Continuation<? super Unit> continuation);

    Object removeAds(List<Advertising> list, Continuation<? super Unit> continuation);

    Object removeItems(List<Reward> list, Continuation<? super Unit> continuation);
}
