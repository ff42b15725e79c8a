/*
 * Writes an array of StorableAdvertisingEvent rows through the DAO's shared insert adapter inside
 * one transaction, returning Unit. It is run by AdvertisingEventDaoImpl.insert via CoroutinesRoom.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertEventsCallable implements Callable {
    public final StorableAdvertisingEvent[] events;
    public final AdvertisingEventDaoImpl dao;

    public InsertEventsCallable(AdvertisingEventDaoImpl advertisingEventDaoImpl, StorableAdvertisingEvent[] events) {
        this.dao = advertisingEventDaoImpl;
        this.events = events;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        // The transaction begins before the try, so the finally always pairs it with
        // endTransaction, whether or not insert succeeds.
        this.dao.database.beginTransaction();
        try {
            this.dao.insertAdapter.insert(this.events);
            // Reached only when every event was inserted; without it endTransaction rolls the
            // batch back.
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
