/*
 * Room storage for advertising events in the StorableAdvertisingEvent table. Each write (insert,
 * deleteAll, deleteByIds) is handed to CoroutinesRoom.execute and runs inside a database
 * transaction. load reads every row, oldest timestamp first, without a transaction. The insert
 * adapter and the delete-all statement are created once in the constructor and reused. The
 * delete-by-ids statement is rebuilt on each call because its placeholder count follows the list
 * size. observe hands table change tracking to BaseStorageKt.observeTable.
 */
package io.tormera.sdk;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public final class AdvertisingEventDaoImpl extends AdvertisingEventDaoBase {
    /**
     * Shared by every query and transaction below; it is public so InsertEventsCallable can open
     * transactions on it.
     */
    public final RoomDatabase database;
    /**
     * Compiled once; deleteAll borrows it with acquire and must hand it back with release.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    /**
     * Read by InsertEventsCallable, which calls insert on it inside a transaction.
     */
    public final EntityInsertionAdapter<StorableAdvertisingEvent> insertAdapter;

    /**
     * Binds one event per insert, sending its eight fields to the eight placeholders in column
     * order.
     */
    private class EventInsertionAdapter extends EntityInsertionAdapter<StorableAdvertisingEvent> {
        EventInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        /**
         * OR REPLACE means a row that clashes on a unique key replaces the stored row instead of
         * failing the insert.
         */
        public String createQuery() {
            return "INSERT OR REPLACE INTO `StorableAdvertisingEvent` (`id`,`adId`,`timestamp`,`eventType`,`tracker`,`payload`,`sessionId`,`cookieId`) VALUES (?,?,?,?,?,?,?,?)";
        }

        /**
         * Placeholder positions 1 to 8 must follow the column list in createQuery; reordering
         * either side stores values in the wrong columns. Each nullable string is bound with
         * bindNull when null rather than passed to bindString.
         */
        public void bind(SupportSQLiteStatement statementArg, StorableAdvertisingEvent storableAdvertisingEventArg) {
            String id = storableAdvertisingEventArg.id;
            if (id == null) {
                statementArg.bindNull(1);
            } else {
                statementArg.bindString(1, id);
            }
            String adId = storableAdvertisingEventArg.adId;
            if (adId == null) {
                statementArg.bindNull(2);
            } else {
                statementArg.bindString(2, adId);
            }
            // timestamp is a primitive long, so it is bound without a null check.
            statementArg.bindLong(3, storableAdvertisingEventArg.timestamp);
            String eventType = storableAdvertisingEventArg.eventType;
            if (eventType == null) {
                statementArg.bindNull(4);
            } else {
                statementArg.bindString(4, eventType);
            }
            String tracker = storableAdvertisingEventArg.tracker;
            if (tracker == null) {
                statementArg.bindNull(5);
            } else {
                statementArg.bindString(5, tracker);
            }
            String payload = storableAdvertisingEventArg.payload;
            if (payload == null) {
                statementArg.bindNull(6);
            } else {
                statementArg.bindString(6, payload);
            }
            String sessionId = storableAdvertisingEventArg.sessionId;
            if (sessionId == null) {
                statementArg.bindNull(7);
            } else {
                statementArg.bindString(7, sessionId);
            }
            String cookieId = storableAdvertisingEventArg.cookieId;
            if (cookieId == null) {
                statementArg.bindNull(8);
            } else {
                statementArg.bindString(8, cookieId);
            }
        }
    }

    /**
     * Takes no parameters, so one compiled instance can serve every deleteAll call.
     */
    private class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase database) {
            super(database);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public String createQuery() {
            return "DELETE FROM StorableAdvertisingEvent";
        }
    }

    /**
     * Deletes the rows whose id is in the given list, using one statement inside one transaction.
     */
    private class DeleteByIdsCallable implements Callable<Unit> {
        final List<String> ids;

        DeleteByIdsCallable(List<String> list) {
            this.ids = list;
        }

        @Override // java.util.concurrent.Callable
        public Unit call() throws Exception {
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("DELETE FROM StorableAdvertisingEvent WHERE id IN (");
            int size = this.ids.size();
            // Writes one comma-separated ? per id; for three ids the SQL ends in id IN (?,?,?).
            StringUtil.appendPlaceholders(builder, size);
            builder.append(")");
            SupportSQLiteStatement statement = AdvertisingEventDaoImpl.this.database.compileStatement(builder.toString());
            // SQLite bind positions start at 1, so the first id goes to placeholder 1.
            int index = 1;
            for (String id : this.ids) {
                // A null id is bound as NULL, and since NULL compares equal to nothing in SQL,
                // that entry matches no row.
                if (id == null) {
                    statement.bindNull(index);
                } else {
                    statement.bindString(index, id);
                }
                index++;
            }
            // The transaction starts after compiling and binding; endTransaction in finally rolls
            // the delete back unless setTransactionSuccessful was reached.
            AdvertisingEventDaoImpl.this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                AdvertisingEventDaoImpl.this.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                AdvertisingEventDaoImpl.this.database.endTransaction();
            }
        }
    }

    /**
     * Builds the insert adapter and the delete-all statement once, for reuse across calls.
     */
    public AdvertisingEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EventInsertionAdapter(database);
        this.deleteAllStatement = new DeleteAllStatement(database);
    }

    @Override // io.tormera.sdk.AbstractStorage
    public Object insert(StorableAdvertisingEvent[] events, Continuation<? super Unit> continuation) {
        // Passing true marks the work as transactional, so Room runs it on its transaction
        // executor; InsertEventsCallable then opens the transaction itself.
        return CoroutinesRoom.execute(this.database, true, new InsertEventsCallable(this, events), continuation);
    }

    @Override // io.tormera.sdk.AbstractStorage
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {

            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // acquire hands out the shared compiled statement; release in finally returns it
                // even when the delete throws.
                SupportSQLiteStatement statement = AdvertisingEventDaoImpl.this.deleteAllStatement.acquire();
                AdvertisingEventDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    AdvertisingEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // The transaction is ended before the statement is released.
                    AdvertisingEventDaoImpl.this.database.endTransaction();
                    AdvertisingEventDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override // io.tormera.sdk.AbstractStorage
    public Object deleteByIds(List<String> ids, Continuation<? super Unit> continuation) {
        // Uses the same transactional routing as insert.
        return CoroutinesRoom.execute(this.database, true, new DeleteByIdsCallable(ids), continuation);
    }

    @Override // io.tormera.sdk.BaseStorage
    public BlockHolder observe(Class<?> table, final Function0<Unit> block) {
        // Delegates entirely to BaseStorageKt.observeTable with this DAO's database, returning its
        // BlockHolder.
        return BaseStorageKt.observeTable(this.database, table, block);
    }

    @Override // io.tormera.sdk.AbstractStorage
    public Object load(Continuation<? super List<StorableAdvertisingEvent>> continuation) {
        // The query takes no arguments; it is acquired here and released in the callable's finally
        // after the cursor closes.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM StorableAdvertisingEvent ORDER BY timestamp ASC", 0);
        // Passing false means no transaction; the cancellation signal lets a cancelled coroutine
        // cancel the running query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<StorableAdvertisingEvent>>() {

            @Override // java.util.concurrent.Callable
            public List<StorableAdvertisingEvent> call() throws Exception {
                Cursor cursor = DBUtil.query(AdvertisingEventDaoImpl.this.database, sqlQuery, false, null);
                try {
                    // Column positions are looked up by name once, before the row loop; a missing
                    // column throws instead of reading the wrong data.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int adIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "adId");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventType");
                    int trackerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tracker");
                    int payloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "payload");
                    int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                    int cookieIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cookieId");
                    // Sized to the row count; an empty table yields an empty list.
                    ArrayList events = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each string column is read only when it is not NULL, so NULL stays null
                        // in the event; cookieId starts null and is set by the same rule.
                        String cookieId = null;
                        String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                        String adId = cursor.isNull(adIdIndex) ? null : cursor.getString(adIdIndex);
                        // Read with getLong and no null check, matching the primitive field.
                        long timestamp = cursor.getLong(timestampIndex);
                        String eventType = cursor.isNull(eventTypeIndex) ? null : cursor.getString(eventTypeIndex);
                        String tracker = cursor.isNull(trackerIndex) ? null : cursor.getString(trackerIndex);
                        String payload = cursor.isNull(payloadIndex) ? null : cursor.getString(payloadIndex);
                        String sessionId = cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex);
                        if (!cursor.isNull(cookieIdIndex)) {
                            cookieId = cursor.getString(cookieIdIndex);
                        }
                        events.add(new StorableAdvertisingEvent(id, adId, timestamp, eventType, tracker, payload, sessionId, cookieId));
                    }
                    return events;
                } finally {
                    // The cursor closes before the query object is released, and both happen on
                    // failure too.
                    cursor.close();
                    sqlQuery.release();
                }
            }
        }, continuation);
    }
}
