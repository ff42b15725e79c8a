/*
 * Inserts an array of StorableReward rows through StorableRewardDao's insertion adapter inside one
 * database transaction, and returns Unit so that the DAO's insert can run it through
 * CoroutinesRoom.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableReward;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class RewardInsertCallable implements Callable<Unit> {
    public final StorableRewardDao dao;
    public final StorableReward[] rewards;

    public RewardInsertCallable(StorableRewardDao dao, StorableReward[] rewards) {
        this.dao = dao;
        this.rewards = rewards;
    }

    @Override
    public Unit call() throws Exception {
        dao.database.beginTransaction();
        try {
            dao.__insertionAdapterOfStorableReward.insert(rewards);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // This runs even when the insert throws; without setTransactionSuccessful the
            // transaction ends by rolling the insert back.
            dao.database.endTransaction();
        }
    }
}
