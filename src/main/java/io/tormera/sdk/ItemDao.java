package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * removeAds takes Advertising items and removeItems takes Reward items.
 */
public interface ItemDao {
    Object clearAll(Continuation<? super Unit> continuation);

    Object removeAds(List<Advertising> list, Continuation<? super Unit> continuation);

    Object removeItems(List<Reward> list, Continuation<? super Unit> continuation);
}
