/*
 * Writes an array of StorableAdvertising rows through the DAO's insert adapter inside one database
 * transaction, returning Unit. If insert throws, setTransactionSuccessful is skipped and
 * endTransaction in finally rolls back the whole array, so no partial batch is written.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertAdvertisingsCallable implements Callable {
    public final StorableAdvertising[] advertisings;
    public final AdvertisingDaoImpl dao;

    public InsertAdvertisingsCallable(AdvertisingDaoImpl dao, StorableAdvertising[] advertisings) {
        this.dao = dao;
        this.advertisings = advertisings;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        dao.database.beginTransaction();
        try {
            dao.insertAdapter.insert(advertisings);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
