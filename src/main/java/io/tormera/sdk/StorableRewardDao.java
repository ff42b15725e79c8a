/*
 * Room data access for the StorableReward table. Inserts go through an INSERT OR REPLACE adapter,
 * reads return the newest 100 rows, and deletes remove rows either by id or all at once. Each
 * operation returns through CoroutinesRoom.execute with the caller's Continuation, so it runs as a
 * suspending call; the flag is true for writes, and each write opens its own transaction. Booleans
 * are stored as 0 or 1, the two enum columns as constant names, and adFlowSource and advertising
 * as Gson JSON. The bind code and the cursor loop must agree on these encodings, because one row
 * the reader cannot decode makes the whole read throw.
 */
package io.tormera.sdk;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import io.tormera.sdk.internal.storage.database.StorableReward;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public final class StorableRewardDao extends RewardDao {
    /**
     * Shared with RewardInsertCallable, which begins and ends its transaction on this same
     * database.
     */
    public final RoomDatabase database;
    /**
     * Public so that RewardInsertCallable can insert through it; it binds the ten columns by
     * position.
     */
    public final EntityInsertionAdapter<StorableReward> __insertionAdapterOfStorableReward;
    /**
     * Supplies the Gson used both to write and to read column 5, adFlowSource, as AdFlowParams
     * JSON.
     */
    public final GsonProvider adFlowSourceConverter;
    /**
     * Supplies the Gson for column 10, advertising: writing uses the runtime class of the value,
     * while reading decodes the text as Advertising.
     */
    public final AdapterGsonProvider advertisingConverter;
    /**
     * Compiled once and reused; deleteAll acquires it for each call and releases it afterward.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StorableRewardDao(RoomDatabase __db) {
        this.adFlowSourceConverter = new GsonProvider();
        this.advertisingConverter = new AdapterGsonProvider();
        this.database = __db;
        this.__insertionAdapterOfStorableReward = new EntityInsertionAdapter<StorableReward>(__db) {
            @Override
            public String createQuery() {
                // The ten placeholders match bind positions 1 to 10 below, in this column order;
                // OR REPLACE overwrites a conflicting row instead of failing the insert.
                return "INSERT OR REPLACE INTO `StorableReward` (`id`,`adType`,`claimed`,`timestamp`,`adFlowSource`,`segmentControlState`,`installClickSource`,`wasInstallOpportunityTracked`,`wasInstallClickTracked`,`advertising`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StorableReward value) {
                // Null text is bound as SQL NULL rather than passed to bindString; each nullable
                // text column below follows the same pattern.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.adType == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.adType);
                }
                // Booleans are stored as the integers 1 or 0, and getAllRewards reads any non-zero
                // value back as true.
                stmt.bindLong(3, value.claimed ? 1 : 0);
                stmt.bindLong(4, value.timestamp);
                final String _tmp_1;
                 Object _tmp_2 = value.adFlowSource;
                    Gson gson = adFlowSourceConverter.getGson();
                    // The JSON is written with the declared type AdFlowParams. A null source
                    // stores NULL, and getAllRewards rejects that row with IllegalStateException.
                    _tmp_1 = _tmp_2 == null ? null : gson.toJson(_tmp_2, AdFlowParams.class);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                final String _tmp_3;
                if (value.segmentControlState == null) {
                    _tmp_3 = null;
                } else {
                    // The constant is stored as its name; for example, APPLIED is stored as the
                    // text APPLIED, which parseSegmentControlState maps back.
                    _tmp_3 = SegmentControlStateToString(value.segmentControlState);
                }
                if (_tmp_3 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_3);
                }
                final String _tmp_4;
                if (value.installClickSource == null) {
                    _tmp_4 = null;
                } else {
                    // Same name-based encoding for the AdFormat value; parseInstallClickSource
                    // reads it back.
                    _tmp_4 = InstallClickSourceToString(value.installClickSource);
                }
                if (_tmp_4 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_4);
                }
                stmt.bindLong(8, value.wasInstallOpportunityTracked ? 1 : 0);
                stmt.bindLong(9, value.wasInstallClickTracked ? 1 : 0);
                final String _tmp_7;
                 Object _tmp_8 = value.advertising;
                    Gson gson_1 = advertisingConverter.getGson();
                    // toJson without a type argument serializes the object by its runtime class;
                    // the reader decodes this text as Advertising.
                    _tmp_7 = _tmp_8 == null ? null : gson_1.toJson(_tmp_8);
                if (_tmp_7 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_7);
                }
            }
        };
        // A fixed statement with no arguments, so one compiled copy can be shared across deleteAll
        // calls.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM StorableReward";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final StorableReward[] items, final Continuation<? super Unit> $completion) {
        // Passes true because this is a write; RewardInsertCallable brackets the insert in its own
        // transaction.
        return CoroutinesRoom.execute(database, true, new RewardInsertCallable(this, items), $completion);
    }

    @Override
    public Object getAllRewards(final Continuation<? super List<StorableReward>> $completion) {
        // Rows come newest first by timestamp, capped at 100; older rows stay in the table but are
        // not returned.
        final String _sql = "SELECT * FROM StorableReward ORDER BY timestamp DESC LIMIT 100";
        // Zero bound arguments, since the SQL has no placeholders; the query is released in the
        // finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Lets cancelling the calling coroutine also cancel the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passes false because this is a read, which opens no transaction of its own.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<StorableReward>>() {
            @Override
            public List<StorableReward> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up by name once before the loop, so the column
                    // order of SELECT * does not matter; a missing column throws.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAdType = CursorUtil.getColumnIndexOrThrow(_cursor, "adType");
                    final int _cursorIndexOfClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "claimed");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfAdFlowSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adFlowSource");
                    final int _cursorIndexOfSegmentControlState = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentControlState");
                    final int _cursorIndexOfInstallClickSource = CursorUtil.getColumnIndexOrThrow(_cursor, "installClickSource");
                    final int _cursorIndexOfWasInstallOpportunityTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "wasInstallOpportunityTracked");
                    final int _cursorIndexOfWasInstallClickTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "wasInstallClickTracked");
                    final int _cursorIndexOfAdvertising = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising");
                    // Presized to the number of rows the cursor reports.
                    final List<StorableReward> _result = new ArrayList<StorableReward>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StorableReward _item;
                        final String _tmpA;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpA = null;
                        } else {
                            _tmpA = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpB;
                        if (_cursor.isNull(_cursorIndexOfAdType)) {
                            _tmpB = null;
                        } else {
                            _tmpB = _cursor.getString(_cursorIndexOfAdType);
                        }
                        final boolean _tmpC;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfClaimed);
                        // Any non-zero integer reads as true, mirroring the 1 or 0 that bind
                        // writes.
                        _tmpC = _tmp != 0;
                        final long _tmpD;
                        _tmpD = _cursor.getLong(_cursorIndexOfTimestamp);
                        final AdFlowParams _tmpE;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAdFlowSource)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfAdFlowSource);
                        }
                        Gson gson = adFlowSourceConverter.getGson();
                        // Both SQL NULL and empty text count as a missing source.
                        if ( _tmp_1 == null || _tmp_1.length() == 0) {
                            _tmpE = null;
                        } else {
                            _tmpE = gson.fromJson( _tmp_1, AdFlowParams.class);
                        }
                        // adFlowSource is required: a single row without it throws, so the whole
                        // read fails and no partial list is returned.
                        if (_tmpE == null) {
                            throw new IllegalStateException("Expected non-null io.tormera.sdk.AdFlowSource, but it was null.");
                        }
                        final SegmentControlState _tmpF;
                        final String _tmp_2;
                        // Read without an isNull check; text that the parser does not know throws
                        // IllegalArgumentException, which fails the whole read.
                        _tmp_2 = _cursor.getString(_cursorIndexOfSegmentControlState);
                        _tmpF = parseSegmentControlState(StorableRewardDao.this, _tmp_2);
                        final AdFormat _tmpG;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfInstallClickSource);
                        // Same exact-name parsing, applied to the AdFormat column.
                        _tmpG = parseInstallClickSource(StorableRewardDao.this, _tmp_3);
                        final boolean _tmpH;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfWasInstallOpportunityTracked);
                        _tmpH = _tmp_4 != 0;
                        final boolean _tmpI;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfWasInstallClickTracked);
                        _tmpI = _tmp_5 != 0;
                        final Advertising _tmpJ;
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfAdvertising)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfAdvertising);
                        }
                        Gson gson_1 = advertisingConverter.getGson();
                        // NULL in the column, or JSON that decodes to null, leaves the value null,
                        // and the next check turns that into IllegalStateException.
                        _tmpJ = _tmp_6 == null ? null : gson_1.fromJson(_tmp_6, Advertising.class);
                        if (_tmpJ == null) {
                            throw new IllegalStateException("Expected non-null io.tormera.sdk.internal.model.Advertising, but it was null.");
                        }
                        // Arguments follow the table's column order, the same order that bind
                        // uses.
                        _item = new StorableReward(_tmpA,_tmpB,_tmpC,_tmpD,_tmpE,_tmpF,_tmpG,_tmpH,_tmpI,_tmpJ);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteByIds(final List<String> ids, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Builds one placeholder per id; for example, three ids make the SQL end in IN
                // (?,?,?).
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM StorableReward WHERE id IN (");
                final int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
                // SQLite parameters are 1-based and are bound in list order; a null id binds NULL,
                // which IN never matches.
                int _argIndex = 1;
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex ++;
                }
                // The statement is compiled and bound before the transaction starts, so only the
                // delete itself runs inside it.
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Takes the shared compiled statement, which is handed back in finally after the
                // transaction ends, even when the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public BlockHolder observe(final Class<?> table, final Function0<Unit> block) {
        // Hands the table class and block to BaseStorageKt.observeTable together with this
        // database, and returns the holder it produces.
        return BaseStorageKt.observeTable(database, table, block);
    }

    private String SegmentControlStateToString(final SegmentControlState value) {
        // Each case spells the constant's name exactly as parseSegmentControlState expects, and
        // the default throws for any constant without a case here. A null value makes the switch
        // throw NullPointerException, which is why bind checks for null before calling this.
        switch (value) {
            case NOT_READY:
                return "NOT_READY";
            case APPLIED:
                return "APPLIED";
            case EXECUTED:
                return "EXECUTED";
            case NOT_NEEDED:
                return "NOT_NEEDED";
            case NOT_NEEDED_IAP_PENDING:
                return "NOT_NEEDED_IAP_PENDING";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
        }
    }

    private String InstallClickSourceToString(final AdFormat value) {
        // Seven AdFormat names, matched one to one by the cases in parseInstallClickSource; a new
        // constant needs a case in both methods.
        switch (value) {
            case ENDSCREEN:
                return "ENDSCREEN";
            case OVERLAY:
                return "OVERLAY";
            case FULLSCREEN_CTA_ENDSCREEN:
                return "FULLSCREEN_CTA_ENDSCREEN";
            case FULLSCREEN_CTA_VIDEO:
                return "FULLSCREEN_CTA_VIDEO";
            case CTA_BANNER:
                return "CTA_BANNER";
            case FULLSCREEN_CTA_BANNER:
                return "FULLSCREEN_CTA_BANNER";
            case AUTO:
                return "AUTO";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
        }
    }

    public static AdFormat parseInstallClickSource(StorableRewardDao dao, final String value) {
        // Null maps to null, so a null string gives a null field. For example, OVERLAY returns
        // AdFormat.OVERLAY, while lowercase overlay throws IllegalArgumentException, because a
        // String switch compares with equals.
        if (value == null) {
            return null;
        } else {
            switch (value) {
                case "AUTO":
                    return AdFormat.AUTO;
                case "CTA_BANNER":
                    return AdFormat.CTA_BANNER;
                case "FULLSCREEN_CTA_BANNER":
                    return AdFormat.FULLSCREEN_CTA_BANNER;
                case "FULLSCREEN_CTA_ENDSCREEN":
                    return AdFormat.FULLSCREEN_CTA_ENDSCREEN;
                case "FULLSCREEN_CTA_VIDEO":
                    return AdFormat.FULLSCREEN_CTA_VIDEO;
                case "OVERLAY":
                    return AdFormat.OVERLAY;
                case "ENDSCREEN":
                    return AdFormat.ENDSCREEN;
                default:
                    throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
            }
        }
    }

    /**
     * Null maps to null. Text that is not one of the five names throws IllegalArgumentException.
     */
    public static SegmentControlState parseSegmentControlState(StorableRewardDao dao, final String value) {
        if (value == null) {
            return null;
        } else {
            // The match is exact and case-sensitive, so applied in lowercase, or a name with a
            // trailing space, throws.
            switch (value) {
                case "APPLIED":
                    return SegmentControlState.APPLIED;
                case "NOT_NEEDED":
                    return SegmentControlState.NOT_NEEDED;
                case "NOT_NEEDED_IAP_PENDING":
                    return SegmentControlState.NOT_NEEDED_IAP_PENDING;
                case "NOT_READY":
                    return SegmentControlState.NOT_READY;
                case "EXECUTED":
                    return SegmentControlState.EXECUTED;
                default:
                    throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
            }
        }
    }
}
