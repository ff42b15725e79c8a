/*
 * The constructor builds one insertion adapter and one shared delete statement, and insert and
 * deleteAll reuse them. Each suspend operation wraps its work in a Callable that
 * CoroutinesRoom.execute runs away from the caller's thread, and the result arrives through the
 * continuation. Writes run inside explicit transactions, so a batch is either stored whole or
 * rolled back. observe hands table-change notifications to observeTable, which runs the block
 * after changes to the table.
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

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

/**
 * Room-backed storage for analytics events; priority is stored by its name. Reads return events
 * oldest timestamp first.
 */
public final class AnalyticEventDaoImpl extends AnalyticEventStore {
    public final RoomDatabase database;
    /**
     * The DELETE is compiled once and lent out by acquire. Every acquire must be matched by a
     * release.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    public final EntityInsertionAdapter<StorableAnalyticEvent> insertAdapter;

    public AnalyticEventDaoImpl(RoomDatabase database) {
        this.database = database;
        // With INSERT OR REPLACE, inserting an id that is already stored replaces the old row
        // instead of failing. The column order here fixes the bind indexes 1 to 7 used in bind.
        this.insertAdapter = new EntityInsertionAdapter<StorableAnalyticEvent>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `StorableAnalyticEvent` (`id`,`eventName`,`timestamp`,`sessionId`,`cookieId`,`params`,`priority`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StorableAnalyticEvent event) {
                // Only cookieId is checked for null. The other text fields are bound with
                // bindString and must not be null.
                statement.bindString(1, event.id);
                statement.bindString(2, event.eventName);
                statement.bindLong(3, event.timestamp);
                statement.bindString(4, event.sessionId);
                if (event.cookieId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, event.cookieId);
                }
                statement.bindString(6, event.params);
                // The priority is stored by its enum name and read back with valueOf, so renaming
                // a constant makes older rows fail to load.
                statement.bindString(7, event.priority.name());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM StorableAnalyticEvent";
            }
        };
    }

    @Override
    public Object insert(StorableAnalyticEvent[] events, Continuation<? super Unit> continuation) {
        // Passing true runs the callable inside Room's transaction handling for writes. Because
        // this is the Java form of a suspend call, the Unit result arrives through the
        // continuation.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                AnalyticEventDaoImpl.this.database.beginTransaction();
                try {
                    AnalyticEventDaoImpl.this.insertAdapter.insert(events);
                    // If the insert throws, this line is skipped and endTransaction rolls back
                    // every row of the batch.
                    AnalyticEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AnalyticEventDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is acquired before the transaction begins. The finally block
                // returns it to the shared pool even when the delete fails.
                SupportSQLiteStatement statement = AnalyticEventDaoImpl.this.deleteAllStatement.acquire();
                AnalyticEventDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    AnalyticEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AnalyticEventDaoImpl.this.database.endTransaction();
                    AnalyticEventDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByIds(List<String> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement gets one placeholder per id. For example, three ids give "DELETE
                // FROM StorableAnalyticEvent WHERE id IN (?,?,?)".
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM StorableAnalyticEvent WHERE id IN (");
                StringUtil.appendPlaceholders(builder, ids.size());
                builder.append(")");
                // The statement is compiled fresh on each call because the number of placeholders
                // depends on the list size.
                SupportSQLiteStatement statement = AnalyticEventDaoImpl.this.database.compileStatement(builder.toString());
                // SQLite bind indexes start at 1, in the same order as the ids.
                int index = 1;
                for (String id : ids) {
                    statement.bindString(index, id);
                    index++;
                }
                AnalyticEventDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    AnalyticEventDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AnalyticEventDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public BlockHolder observe(Class<?> table, final Function0<Unit> block) {
        return BaseStorageKt.observeTable(this.database, table, block);
    }

    @Override
    public Object load(Continuation<? super List<StorableAnalyticEvent>> continuation) {
        // The query takes no arguments. It comes from Room's query pool and is released in the
        // finally block.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM StorableAnalyticEvent ORDER BY timestamp ASC", 0);
        // Passing false means the read runs without a write transaction. The cancellation signal
        // ties the query to coroutine cancellation.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<StorableAnalyticEvent>>() {
            @Override
            public List<StorableAnalyticEvent> call() {
                Cursor cursor = DBUtil.query(AnalyticEventDaoImpl.this.database, sqlQuery, false, null);
                try {
                    // Each column index is looked up once by name, so the row order of SELECT *
                    // does not matter. A missing column throws.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int eventNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventName");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                    int cookieIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cookieId");
                    int paramsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
                    int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                    // The list is sized up front to the row count.
                    List<StorableAnalyticEvent> events = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        events.add(new StorableAnalyticEvent(
                                cursor.getString(idIndex),
                                cursor.getString(eventNameIndex),
                                cursor.getLong(timestampIndex),
                                cursor.getString(sessionIdIndex),
                                cursor.isNull(cookieIdIndex) ? null : cursor.getString(cookieIdIndex),
                                cursor.getString(paramsIndex),
                                Priority.valueOf(cursor.getString(priorityIndex))));
                    }
                    return events;
                } finally {
                    // The cursor is closed and the pooled query released whether reading succeeds
                    // or fails.
                    cursor.close();
                    sqlQuery.release();
                }
            }
        }, continuation);
    }
}
