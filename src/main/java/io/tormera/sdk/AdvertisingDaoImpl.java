/*
 * Stores StorableAdvertising objects in one SQLite table through Room and reads them back. insert
 * hands the objects to the insert adapter, whose bind method writes every top-level field and
 * every embedded object into positional parameters. load selects all rows and rebuilds the nested
 * objects column by column. deleteByIds and deleteAll remove rows by id or all at once. All
 * operations share the RoomDatabase, and one StringArrayConverter serves both the binder and the
 * reader for tracker lists. An embedded object is read back as null exactly when all of its
 * columns are NULL, so what bind writes for a present object decides whether that object survives
 * a round trip.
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

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

/**
 * Room DAO for StorableAdvertising. Each embedded object (source, tracker, config, auction,
 * targetApp, inAppPurchase, asset) is flattened into columns named with its field as a prefix, 43
 * columns in all. The insert binder and the reader in load must agree on these names and on how
 * nulls are handled.
 */
public final class AdvertisingDaoImpl extends AdvertisingStorage {
    /**
     * One converter instance serves both directions: bind turns each tracker String[] into one
     * text column with fromStringArray, and load turns that text back with toStringArray. Any
     * change to its format therefore changes both the stored rows and how existing rows are read.
     */
    public final StringArrayConverter stringArrayConverter = new StringArrayConverter();
    /**
     * Every operation runs against this database: the insert adapter and the delete statement
     * compile through it, and each callable queries it or opens transactions on it.
     */
    public final RoomDatabase database;
    /**
     * Built once in the constructor. Its bind method fills parameters 1 to 43 of the INSERT
     * returned by createQuery, one per column, and writes SQL NULL for absent values.
     */
    public final EntityInsertionAdapter<StorableAdvertising> insertAdapter;
    /**
     * Reused across calls. deleteAll acquires it for each call and must release it afterwards so
     * that later calls can reuse it.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Both helpers are anonymous subclasses tied to the given database, and each takes its SQL
     * from createQuery. insert uses the adapter and deleteAll uses the statement.
     */
    public AdvertisingDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<StorableAdvertising>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, StorableAdvertising value) {
                // Parameters 1 to 6 hold the top-level fields in the order of the INSERT column
                // list. A null string is bound as SQL NULL, not as the text "null".
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.type);
                }
                if (value.contentType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.contentType);
                }
                // duration and isOutdated are primitives, so they are never NULL. The boolean is
                // stored as 1 or 0, and load turns any nonzero value back into true.
                statement.bindLong(4, value.duration);
                if (value.campaignId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.campaignId);
                }
                statement.bindLong(6, value.isOutdated ? 1L : 0L);
                // If source is non-null but all three strings are null, every source column is
                // NULL. load then reads source back as null, not as an empty object.
                if (value.source != null) {
                    // high goes to column sourcehigh, medium to sourcemid and low to sourcelow.
                    // load reads these three in the same order and passes them to the
                    // StorableAdSource constructor.
                    String high = value.source.high;
                    if (high == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, high);
                    }
                    String medium = value.source.medium;
                    if (medium == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindString(8, medium);
                    }
                    String low = value.source.low;
                    if (low == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindString(9, low);
                    }
                } else {
                    // A missing source produces the same stored row as a source with three null
                    // strings, so the two cases cannot be told apart once saved.
                    statement.bindNull(7);
                    statement.bindNull(8);
                    statement.bindNull(9);
                }
                // Each tracker list is one JSON array column (StringArrayConverter), in the
                // column order of the INSERT below.
                if (value.tracker != null) {
                    // This array order fixes the parameter numbers 10 to 19. resume is 10
                    // (trackerimpression), click 11, pause 12, skip 13, close 14, start 15, first
                    // 16, mid 17, third 18 and complete 19 (trackervideoEnd). load reads each
                    // column back into the same field, so any reordering here has to be mirrored
                    // there.
                    String[][] trackers = {value.tracker.resume, value.tracker.click, value.tracker.pause,
                            value.tracker.skip, value.tracker.close, value.tracker.start, value.tracker.first,
                            value.tracker.mid, value.tracker.third, value.tracker.complete};
                    for (int index = 0; index < trackers.length; index++) {
                        // When the converter returns null for a list, that column is NULL. If all
                        // ten tracker columns end up NULL, load rebuilds the tracker as null even
                        // though it was present here.
                        String trackerJson = stringArrayConverter.fromStringArray(trackers[index]);
                        if (trackerJson == null) {
                            statement.bindNull(10 + index);
                        } else {
                            statement.bindString(10 + index, trackerJson);
                        }
                    }
                } else {
                    // The bounds cover exactly the ten tracker parameters, 10 through 19
                    // inclusive.
                    for (int index = 10; index <= 19; index++) {
                        statement.bindNull(index);
                    }
                }
                // config's cpi and audioMuted are primitives, so a non-null config always writes
                // non-NULL values to columns 20 and 21. That is what lets load rebuild it as
                // non-null.
                if (value.config != null) {
                    statement.bindDouble(20, value.config.cpi);
                    statement.bindLong(21, value.config.audioMuted ? 1L : 0L);
                    // countdown and delay are written together. A null skip writes both as NULL,
                    // and load reads that back as a null skip, while the config itself stays
                    // non-null because column 20 is set.
                    if (value.config.skip != null) {
                        statement.bindLong(22, value.config.skip.countdown);
                        statement.bindLong(23, value.config.skip.delay);
                    } else {
                        statement.bindNull(22);
                        statement.bindNull(23);
                    }
                    // The prompt booleans are stored as 1 or 0. A null prompt writes NULL to both
                    // columns, so load restores prompt as null inside a non-null config.
                    if (value.config.prompt != null) {
                        statement.bindLong(24, value.config.prompt.playback ? 1L : 0L);
                        statement.bindLong(25, value.config.prompt.dismiss ? 1L : 0L);
                    } else {
                        statement.bindNull(24);
                        statement.bindNull(25);
                    }
                } else {
                    // When config is null, all six config columns are NULL, including the nested
                    // skip and prompt columns, and load then returns config as null.
                    statement.bindNull(20);
                    statement.bindNull(21);
                    statement.bindNull(22);
                    statement.bindNull(23);
                    statement.bindNull(24);
                    statement.bindNull(25);
                }
                // bidCpi and bidCpm are primitives, so a present auction always writes non-NULL
                // values to columns 26 and 27. It therefore comes back non-null even when platform
                // is null.
                if (value.auction != null) {
                    statement.bindDouble(26, value.auction.bidCpi);
                    statement.bindLong(27, value.auction.bidCpm);
                    if (value.auction.platform == null) {
                        statement.bindNull(28);
                    } else {
                        statement.bindString(28, value.auction.platform);
                    }
                } else {
                    statement.bindNull(26);
                    statement.bindNull(27);
                    statement.bindNull(28);
                }
                // targetApp has only nullable strings. As with source, an instance whose three
                // strings are all null is stored as all NULL and is read back as null.
                if (value.targetApp != null) {
                    if (value.targetApp.storeId == null) {
                        statement.bindNull(29);
                    } else {
                        statement.bindString(29, value.targetApp.storeId);
                    }
                    if (value.targetApp.iconUrl == null) {
                        statement.bindNull(30);
                    } else {
                        statement.bindString(30, value.targetApp.iconUrl);
                    }
                    if (value.targetApp.storeName == null) {
                        statement.bindNull(31);
                    } else {
                        statement.bindString(31, value.targetApp.storeName);
                    }
                } else {
                    statement.bindNull(29);
                    statement.bindNull(30);
                    statement.bindNull(31);
                }
                // Same rule as source: an inAppPurchase whose 9 fields are all null is stored as
                // all NULL and is read back as null.
                if (value.inAppPurchase != null) {
                    if (value.inAppPurchase.productId == null) {
                        statement.bindNull(32);
                    } else {
                        statement.bindString(32, value.inAppPurchase.productId);
                    }
                    if (value.inAppPurchase.type == null) {
                        statement.bindNull(33);
                    } else {
                        // Enum is stored by the name that matches its ordinal
                        String typeName;
                        // The case numbers follow ProductType's declaration order, so the text
                        // written depends on a constant's position, not on its name. For example,
                        // a type with ordinal 2 is stored as "AUTO_RENEWABLE".
                        // __PurchaseType_stringToEnum maps the text back by name.
                        switch (value.inAppPurchase.type.ordinal()) {
                            case 0:
                                typeName = "CONSUMABLE";
                                break;
                            case 1:
                                typeName = "NON_CONSUMABLE";
                                break;
                            case 2:
                                typeName = "AUTO_RENEWABLE";
                                break;
                            case 3:
                                typeName = "NON_RENEWING";
                                break;
                            default:
                                // An ordinal outside 0 to 3 throws here, inside bind, so the whole
                                // insert call fails and no row is written for that object.
                                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "
                                        + value.inAppPurchase.type);
                        }
                        statement.bindString(33, typeName);
                    }
                    if (value.inAppPurchase.iconUrl == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindString(34, value.inAppPurchase.iconUrl);
                    }
                    if (value.inAppPurchase.state == null) {
                        statement.bindNull(35);
                    } else {
                        String stateName;
                        // The same scheme is used for state, with six cases numbered 0 to 5. For
                        // example, ordinal 4 is written as "INVALID_BILLING_INTERNAL_ERROR", and
                        // __PurchaseState_stringToEnum reverses the mapping.
                        switch (value.inAppPurchase.state.ordinal()) {
                            case 0:
                                stateName = "LOADED";
                                break;
                            case 1:
                                stateName = "NOT_LOADED";
                                break;
                            case 2:
                                stateName = "INVALID";
                                break;
                            case 3:
                                stateName = "INVALID_BILLING_CONNECTION_ERROR";
                                break;
                            case 4:
                                stateName = "INVALID_BILLING_INTERNAL_ERROR";
                                break;
                            case 5:
                                stateName = "INVALID_MISSING_PRODUCT_DETAILS_ERROR";
                                break;
                            default:
                                // An ordinal above 5 throws and aborts the insert in the same way
                                // as an unknown type does.
                                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "
                                        + value.inAppPurchase.state);
                        }
                        statement.bindString(35, stateName);
                    }
                    if (value.inAppPurchase.name == null) {
                        statement.bindNull(36);
                    } else {
                        statement.bindString(36, value.inAppPurchase.name);
                    }
                    if (value.inAppPurchase.description == null) {
                        statement.bindNull(37);
                    } else {
                        statement.bindString(37, value.inAppPurchase.description);
                    }
                    // The offers list is serialised as one JSON string, using the Gson instance
                    // from ServiceContainer and a list type token. A null list stays NULL. load
                    // parses this column back with Gson and treats an empty string as having no
                    // offers.
                    List<InAppPurchaseOfferDetails> offers = value.inAppPurchase.offers;
                    String offersJson;
                    if (offers == null) {
                        offersJson = null;
                    } else {
                        offersJson = ServiceContainer.INSTANCE.getGson().toJson(offers, new ItemListTypeToken().getType());
                    }
                    if (offersJson == null) {
                        statement.bindNull(38);
                    } else {
                        statement.bindString(38, offersJson);
                    }
                    // errorCode is a nullable Integer. null becomes NULL; otherwise its int value
                    // is bound as a long, which keeps a stored 0 distinct from a missing code.
                    if (value.inAppPurchase.errorCode == null) {
                        statement.bindNull(39);
                    } else {
                        statement.bindLong(39, value.inAppPurchase.errorCode.intValue());
                    }
                    if (value.inAppPurchase.errorMessage == null) {
                        statement.bindNull(40);
                    } else {
                        statement.bindString(40, value.inAppPurchase.errorMessage);
                    }
                } else {
                    // All nine inAppPurchase columns, 32 through 40, are set to NULL, so load
                    // returns inAppPurchase as null.
                    statement.bindNull(32);
                    statement.bindNull(33);
                    statement.bindNull(34);
                    statement.bindNull(35);
                    statement.bindNull(36);
                    statement.bindNull(37);
                    statement.bindNull(38);
                    statement.bindNull(39);
                    statement.bindNull(40);
                }
                if (value.asset != null) {
                    // asset.isNone is a primitive boolean stored in the column named
                    // assetisMissing. A present asset therefore always writes column 41 and is
                    // read back as non-null. load passes that column as the first argument of
                    // Asset.
                    statement.bindLong(41, value.asset.isNone ? 1L : 0L);
                    if (value.asset.contentPath == null) {
                        statement.bindNull(42);
                    } else {
                        statement.bindString(42, value.asset.contentPath);
                    }
                    if (value.asset.assetPath == null) {
                        statement.bindNull(43);
                    } else {
                        statement.bindString(43, value.asset.assetPath);
                    }
                } else {
                    statement.bindNull(41);
                    statement.bindNull(42);
                    statement.bindNull(43);
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE means a row that breaks a uniqueness constraint, such as one with an
                // existing key, is replaced rather than failing the insert. The column list and
                // the placeholders must both stay at 43 and stay in the order the binder uses.
                return "INSERT OR REPLACE INTO `StorableAdvertising` (`id`,`type`,`contentType`,`duration`,`campaignId`,`isOutdated`,`sourcehigh`,`sourcemid`,`sourcelow`,`trackerimpression`,`trackerrewardClick`,`trackerrewardImpression`,`trackerskip`,`trackeradReward`,`trackervideoStart`,`trackervideo1stQuartile`,`trackervideoMidpoint`,`trackervideo3rdQuartile`,`trackervideoEnd`,`configcpi`,`configaudioMuted`,`configskipcountdown`,`configskipdelay`,`configpromptplayback`,`configpromptdismiss`,`auctionbidCpi`,`auctionbidCpm`,`auctionplatform`,`targetAppstoreId`,`targetAppiconUrl`,`targetAppstoreName`,`inAppPurchaseproductId`,`inAppPurchasetype`,`inAppPurchaseiconUrl`,`inAppPurchasestate`,`inAppPurchasename`,`inAppPurchasedescription`,`inAppPurchaseoffers`,`inAppPurchaseerrorCode`,`inAppPurchaseerrorMessage`,`assetisMissing`,`assetcontentPath`,`assetassetPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The statement has no parameters, so nothing needs to be bound before each execution and
        // the same compiled statement can serve every deleteAll call.
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM StorableAdvertising";
            }
        };
    }

    /**
     * Reverse of the type mapping in bind. A null column gives null. Any other string that is not
     * listed throws, which makes load fail for the entire list.
     */
    public static ProductType __PurchaseType_stringToEnum(AdvertisingDaoImpl dao, String _value) {
        // Matching uses String equality, so it is exact and case-sensitive. A stored "consumable"
        // in lower case throws instead of mapping to CONSUMABLE.
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "AUTO_RENEWABLE":
                return ProductType.AUTO_RENEWABLE;
            case "NON_RENEWING":
                return ProductType.NON_RENEWING;
            case "CONSUMABLE":
                return ProductType.CONSUMABLE;
            case "NON_CONSUMABLE":
                return ProductType.NON_CONSUMABLE;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Reverse of the state mapping in bind. Null gives null, and an unknown string throws, so a
     * single bad row makes load fail.
     */
    public static LoadState __PurchaseState_stringToEnum(AdvertisingDaoImpl dao, String _value) {
        // Each case string is exactly the text bind writes for one ordinal. For example,
        // "NOT_LOADED" comes from ordinal 1 and maps back to LoadState.NOT_LOADED.
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "INVALID_MISSING_PRODUCT_DETAILS_ERROR":
                return LoadState.INVALID_MISSING_PRODUCT_DETAILS_ERROR;
            case "LOADED":
                return LoadState.LOADED;
            case "INVALID":
                return LoadState.INVALID;
            case "INVALID_BILLING_CONNECTION_ERROR":
                return LoadState.INVALID_BILLING_CONNECTION_ERROR;
            case "NOT_LOADED":
                return LoadState.NOT_LOADED;
            case "INVALID_BILLING_INTERNAL_ERROR":
                return LoadState.INVALID_BILLING_INTERNAL_ERROR;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Hands the array to InsertAdvertisingsCallable and runs it through CoroutinesRoom.execute
     * with inTransaction set to true. Seen from Java, the returned Object is the suspend result:
     * either Unit or the coroutine suspension marker while the write is still pending.
     */
    @Override // io.tormera.sdk.BaseStorage
    public Object insert(StorableAdvertising[] advertisings, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new InsertAdvertisingsCallable(this, advertisings), $completion);
    }

    @Override // io.tormera.sdk.BaseStorage
    public Object deleteByIds(final List<String> list, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The SQL is rebuilt on every call because the number of placeholders equals the
                // list size. For example, ids "a", "b" and "c" give "DELETE FROM
                // StorableAdvertising WHERE id IN (?,?,?)", with "a" bound at 1, "b" at 2 and "c"
                // at 3.
                StringBuilder sb = StringUtil.newStringBuilder();
                sb.append("DELETE FROM StorableAdvertising WHERE id IN (");
                StringUtil.appendPlaceholders(sb, list.size());
                sb.append(")");
                String _sql = sb.toString();
                SupportSQLiteStatement _stmt = AdvertisingDaoImpl.this.database.compileStatement(_sql);
                int _argIndex = 1;
                for (String _item : list) {
                    // A null id is bound as NULL. In SQL, id IN (NULL) is never true, so a null
                    // entry removes no row.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The statement is compiled and bound before the transaction opens. If
                // executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction in finally rolls the delete back.
                AdvertisingDaoImpl.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    AdvertisingDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AdvertisingDaoImpl.this.database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override // io.tormera.sdk.BaseStorage
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The statement is acquired before beginTransaction and released only after
                // endTransaction, both inside finally. It is therefore handed back for reuse even
                // when the delete throws.
                SupportSQLiteStatement _stmt = AdvertisingDaoImpl.this.deleteAllStatement.acquire();
                AdvertisingDaoImpl.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    AdvertisingDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AdvertisingDaoImpl.this.database.endTransaction();
                    AdvertisingDaoImpl.this.deleteAllStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Runs block after every committed change to the StorableAdvertising table, until the returned
     * holder's block removes the observer.
     */
    @Override // io.tormera.sdk.BaseStorage
    public BlockHolder observe(Class<?> table, final Function0<Unit> block) {
        return BaseStorageKt.observeTable(this.database, table, block);
    }

    @Override // io.tormera.sdk.AsyncListSource
    public Object load(Continuation<? super List<StorableAdvertising>> $completion) {
        // The query takes zero bind arguments. The acquired RoomSQLiteQuery is released in the
        // callable's finally block together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StorableAdvertising", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is requested for this read. The cancellation signal lets Room
        // cancel the query if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<StorableAdvertising>>() {
            @Override // java.util.concurrent.Callable
            public List<StorableAdvertising> call() throws Exception {
                Cursor _cursor = DBUtil.query(AdvertisingDaoImpl.this.database, _statement, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop, so SELECT *
                    // works whatever the physical column order is. If a named column is missing,
                    // getColumnIndexOrThrow throws and load fails.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _cursorIndexOfIsOutdated = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutdated");
                    int _cursorIndexOfSourcehigh = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcehigh");
                    int _cursorIndexOfSourcemid = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcemid");
                    int _cursorIndexOfSourcelow = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcelow");
                    int _cursorIndexOfTrackerimpression = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerimpression");
                    int _cursorIndexOfTrackerrewardClick = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerrewardClick");
                    int _cursorIndexOfTrackerrewardImpression = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerrewardImpression");
                    int _cursorIndexOfTrackerskip = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerskip");
                    int _cursorIndexOfTrackeradReward = CursorUtil.getColumnIndexOrThrow(_cursor, "trackeradReward");
                    int _cursorIndexOfTrackervideoStart = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoStart");
                    int _cursorIndexOfTrackervideo1stQuartile = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideo1stQuartile");
                    int _cursorIndexOfTrackervideoMidpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoMidpoint");
                    int _cursorIndexOfTrackervideo3rdQuartile = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideo3rdQuartile");
                    int _cursorIndexOfTrackervideoEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "trackervideoEnd");
                    int _cursorIndexOfConfigcpi = CursorUtil.getColumnIndexOrThrow(_cursor, "configcpi");
                    int _cursorIndexOfConfigaudioMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "configaudioMuted");
                    int _cursorIndexOfConfigskipcountdown = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipcountdown");
                    int _cursorIndexOfConfigskipdelay = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipdelay");
                    int _cursorIndexOfConfigpromptplayback = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptplayback");
                    int _cursorIndexOfConfigpromptdismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptdismiss");
                    int _cursorIndexOfAuctionbidCpi = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpi");
                    int _cursorIndexOfAuctionbidCpm = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpm");
                    int _cursorIndexOfAuctionplatform = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionplatform");
                    int _cursorIndexOfTargetAppstoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppstoreId");
                    int _cursorIndexOfTargetAppiconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppiconUrl");
                    int _cursorIndexOfTargetAppstoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAppstoreName");
                    int _cursorIndexOfInAppPurchaseproductId = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseproductId");
                    int _cursorIndexOfInAppPurchasetype = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasetype");
                    int _cursorIndexOfInAppPurchaseiconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseiconUrl");
                    int _cursorIndexOfInAppPurchasestate = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasestate");
                    int _cursorIndexOfInAppPurchasename = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasename");
                    int _cursorIndexOfInAppPurchasedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasedescription");
                    int _cursorIndexOfInAppPurchaseoffers = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseoffers");
                    int _cursorIndexOfInAppPurchaseerrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseerrorCode");
                    int _cursorIndexOfInAppPurchaseerrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseerrorMessage");
                    int _cursorIndexOfAssetisMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "assetisMissing");
                    int _cursorIndexOfAssetcontentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetcontentPath");
                    int _cursorIndexOfAssetassetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetassetPath");
                    // The list is pre-sized to the cursor's row count. An empty table yields an
                    // empty list, not null.
                    List<StorableAdvertising> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        String _tmpContentType = _cursor.isNull(_cursorIndexOfContentType) ? null : _cursor.getString(_cursorIndexOfContentType);
                        int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        String _tmpCampaignId = _cursor.isNull(_cursorIndexOfCampaignId) ? null : _cursor.getString(_cursorIndexOfCampaignId);
                        // Any nonzero value, for example 1, reads back as true, mirroring the 1 or
                        // 0 that bind writes.
                        boolean _tmpisOutdated = _cursor.getInt(_cursorIndexOfIsOutdated) != 0;
                        StorableAdSource _tmpSource;
                        // The same rule holds for every embedded object below: it is null only if
                        // all of its columns are NULL. A single non-NULL column is enough to build
                        // it, with the other fields set to null.
                        if (_cursor.isNull(_cursorIndexOfSourcehigh) && _cursor.isNull(_cursorIndexOfSourcemid) && _cursor.isNull(_cursorIndexOfSourcelow)) {
                            _tmpSource = null;
                        } else {
                            String _tmpSourcehigh = _cursor.isNull(_cursorIndexOfSourcehigh) ? null : _cursor.getString(_cursorIndexOfSourcehigh);
                            String _tmpSourcemid = _cursor.isNull(_cursorIndexOfSourcemid) ? null : _cursor.getString(_cursorIndexOfSourcemid);
                            String _tmpSourcelow = _cursor.isNull(_cursorIndexOfSourcelow) ? null : _cursor.getString(_cursorIndexOfSourcelow);
                            _tmpSource = new StorableAdSource(_tmpSourcehigh, _tmpSourcemid, _tmpSourcelow);
                        }
                        StorableAdTracker _tmpTracker;
                        if (_cursor.isNull(_cursorIndexOfTrackerimpression) && _cursor.isNull(_cursorIndexOfTrackerrewardClick) && _cursor.isNull(_cursorIndexOfTrackerrewardImpression) && _cursor.isNull(_cursorIndexOfTrackerskip) && _cursor.isNull(_cursorIndexOfTrackeradReward) && _cursor.isNull(_cursorIndexOfTrackervideoStart) && _cursor.isNull(_cursorIndexOfTrackervideo1stQuartile) && _cursor.isNull(_cursorIndexOfTrackervideoMidpoint) && _cursor.isNull(_cursorIndexOfTrackervideo3rdQuartile) && _cursor.isNull(_cursorIndexOfTrackervideoEnd)) {
                            _tmpTracker = null;
                        } else {
                            // Each tracker column goes through toStringArray, and a NULL column is
                            // handed over as null. The StorableAdTracker constructor takes the
                            // arrays in a different order from the one they are read in (start,
                            // first, mid, third, complete, resume, skip, pause, close, click), so
                            // compare this against the constructor, not against the column list.
                            String[] _tmpResume = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackerimpression) ? null : _cursor.getString(_cursorIndexOfTrackerimpression));
                            String[] _tmpClick = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackerrewardClick) ? null : _cursor.getString(_cursorIndexOfTrackerrewardClick));
                            String[] _tmpPause = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackerrewardImpression) ? null : _cursor.getString(_cursorIndexOfTrackerrewardImpression));
                            String[] _tmpSkipUrls = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackerskip) ? null : _cursor.getString(_cursorIndexOfTrackerskip));
                            String[] _tmpClose = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackeradReward) ? null : _cursor.getString(_cursorIndexOfTrackeradReward));
                            String[] _tmpStart = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackervideoStart) ? null : _cursor.getString(_cursorIndexOfTrackervideoStart));
                            String[] _tmpFirst = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackervideo1stQuartile) ? null : _cursor.getString(_cursorIndexOfTrackervideo1stQuartile));
                            String[] _tmpMid = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackervideoMidpoint) ? null : _cursor.getString(_cursorIndexOfTrackervideoMidpoint));
                            String[] _tmpThird = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackervideo3rdQuartile) ? null : _cursor.getString(_cursorIndexOfTrackervideo3rdQuartile));
                            String[] _tmpComplete = stringArrayConverter.toStringArray(_cursor.isNull(_cursorIndexOfTrackervideoEnd) ? null : _cursor.getString(_cursorIndexOfTrackervideoEnd));
                            _tmpTracker = new StorableAdTracker(_tmpStart, _tmpFirst, _tmpMid, _tmpThird, _tmpComplete, _tmpResume, _tmpSkipUrls, _tmpPause, _tmpClose, _tmpClick);
                        }
                        StorableAdConfig _tmpConfig;
                        if (_cursor.isNull(_cursorIndexOfConfigcpi) && _cursor.isNull(_cursorIndexOfConfigaudioMuted) && _cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay) && _cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss)) {
                            _tmpConfig = null;
                        } else {
                            // cpi and audioMuted are read without null checks because bind writes
                            // both of them whenever config is present.
                            double _tmpCpi = _cursor.getDouble(_cursorIndexOfConfigcpi);
                            boolean _tmpAudioMuted = _cursor.getInt(_cursorIndexOfConfigaudioMuted) != 0;
                            StorableAdSkip _tmpSkip;
                            if (_cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay)) {
                                _tmpSkip = null;
                            } else {
                                // bind writes countdown and delay together, so either both columns
                                // are NULL or neither is, and the null check above only has to
                                // cover the both-NULL case.
                                int _tmpSkipcountdown = _cursor.getInt(_cursorIndexOfConfigskipcountdown);
                                int _tmpSkipdelay = _cursor.getInt(_cursorIndexOfConfigskipdelay);
                                _tmpSkip = new StorableAdSkip(_tmpSkipcountdown, _tmpSkipdelay);
                            }
                            StorableAdPrompt _tmpPrompt;
                            if (_cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss)) {
                                _tmpPrompt = null;
                            } else {
                                boolean _tmpPlayback = _cursor.getInt(_cursorIndexOfConfigpromptplayback) != 0;
                                boolean _tmpDismiss = _cursor.getInt(_cursorIndexOfConfigpromptdismiss) != 0;
                                _tmpPrompt = new StorableAdPrompt(_tmpPlayback, _tmpDismiss);
                            }
                            _tmpConfig = new StorableAdConfig(_tmpCpi, _tmpSkip, _tmpPrompt, _tmpAudioMuted);
                        }
                        StorableAdAuction _tmpAuction;
                        if (_cursor.isNull(_cursorIndexOfAuctionbidCpi) && _cursor.isNull(_cursorIndexOfAuctionbidCpm) && _cursor.isNull(_cursorIndexOfAuctionplatform)) {
                            _tmpAuction = null;
                        } else {
                            // The auction constructor takes bidCpi, bidCpm and platform in column
                            // order. Only platform can be null, so only platform gets an isNull
                            // check.
                            double _tmpCpi2 = _cursor.getDouble(_cursorIndexOfAuctionbidCpi);
                            int _tmpCpm = _cursor.getInt(_cursorIndexOfAuctionbidCpm);
                            String _tmpPlatform = _cursor.isNull(_cursorIndexOfAuctionplatform) ? null : _cursor.getString(_cursorIndexOfAuctionplatform);
                            _tmpAuction = new StorableAdAuction(_tmpCpi2, _tmpCpm, _tmpPlatform);
                        }
                        StorableTargetApp _tmpTargetApp;
                        if (_cursor.isNull(_cursorIndexOfTargetAppstoreId) && _cursor.isNull(_cursorIndexOfTargetAppiconUrl) && _cursor.isNull(_cursorIndexOfTargetAppstoreName)) {
                            _tmpTargetApp = null;
                        } else {
                            String _tmpStoreId = _cursor.isNull(_cursorIndexOfTargetAppstoreId) ? null : _cursor.getString(_cursorIndexOfTargetAppstoreId);
                            String _tmpTargetIconUrl = _cursor.isNull(_cursorIndexOfTargetAppiconUrl) ? null : _cursor.getString(_cursorIndexOfTargetAppiconUrl);
                            String _tmpStoreName = _cursor.isNull(_cursorIndexOfTargetAppstoreName) ? null : _cursor.getString(_cursorIndexOfTargetAppstoreName);
                            _tmpTargetApp = new StorableTargetApp(_tmpStoreId, _tmpTargetIconUrl, _tmpStoreName);
                        }
                        StorableInAppPurchase _tmpInAppPurchase;
                        if (_cursor.isNull(_cursorIndexOfInAppPurchaseproductId) && _cursor.isNull(_cursorIndexOfInAppPurchasetype) && _cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl) && _cursor.isNull(_cursorIndexOfInAppPurchasestate) && _cursor.isNull(_cursorIndexOfInAppPurchasename) && _cursor.isNull(_cursorIndexOfInAppPurchasedescription) && _cursor.isNull(_cursorIndexOfInAppPurchaseoffers) && _cursor.isNull(_cursorIndexOfInAppPurchaseerrorCode) && _cursor.isNull(_cursorIndexOfInAppPurchaseerrorMessage)) {
                            _tmpInAppPurchase = null;
                        } else {
                            String _tmpProductId = _cursor.isNull(_cursorIndexOfInAppPurchaseproductId) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseproductId);
                            // Unlike the plain string columns, type and state are read without an
                            // isNull check and passed straight to the converters. The converters
                            // return null for a null string and throw on unknown text, which fails
                            // the whole load.
                            ProductType _tmpType2 = AdvertisingDaoImpl.__PurchaseType_stringToEnum(AdvertisingDaoImpl.this, _cursor.getString(_cursorIndexOfInAppPurchasetype));
                            String _tmpIconUrl = _cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseiconUrl);
                            LoadState _tmpState = AdvertisingDaoImpl.__PurchaseState_stringToEnum(AdvertisingDaoImpl.this, _cursor.getString(_cursorIndexOfInAppPurchasestate));
                            String _tmpName = _cursor.isNull(_cursorIndexOfInAppPurchasename) ? null : _cursor.getString(_cursorIndexOfInAppPurchasename);
                            String _tmpDescription = _cursor.isNull(_cursorIndexOfInAppPurchasedescription) ? null : _cursor.getString(_cursorIndexOfInAppPurchasedescription);
                            String _tmpOffersJson = _cursor.isNull(_cursorIndexOfInAppPurchaseoffers) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseoffers);
                            List<InAppPurchaseOfferDetails> _tmpOffers;
                            // An empty string is treated like NULL, so offers become null instead
                            // of the empty string being passed to Gson.
                            if (_tmpOffersJson != null && _tmpOffersJson.length() != 0) {
                                _tmpOffers = ServiceContainer.INSTANCE.getGson().fromJson(_tmpOffersJson, new ItemsListTypeToken().getType());
                            } else {
                                _tmpOffers = null;
                            }
                            // Integer.valueOf keeps NULL and 0 apart: a NULL column gives null,
                            // while a stored 0 gives the Integer 0.
                            Integer _tmpErrorCode = _cursor.isNull(_cursorIndexOfInAppPurchaseerrorCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfInAppPurchaseerrorCode));
                            String _tmpErrorMessage = _cursor.isNull(_cursorIndexOfInAppPurchaseerrorMessage) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseerrorMessage);
                            _tmpInAppPurchase = new StorableInAppPurchase(_tmpProductId, _tmpType2, _tmpIconUrl, _tmpState, _tmpName, _tmpDescription, _tmpOffers, _tmpErrorCode, _tmpErrorMessage);
                        }
                        Asset _tmpAssetDuplicated;
                        if (_cursor.isNull(_cursorIndexOfAssetisMissing) && _cursor.isNull(_cursorIndexOfAssetcontentPath) && _cursor.isNull(_cursorIndexOfAssetassetPath)) {
                            _tmpAssetDuplicated = null;
                        } else {
                            // The assetisMissing value becomes Asset's first argument, matching
                            // what bind wrote from asset.isNone.
                            boolean _tmpIsMissing2 = _cursor.getInt(_cursorIndexOfAssetisMissing) != 0;
                            String _tmpContentPath = _cursor.isNull(_cursorIndexOfAssetcontentPath) ? null : _cursor.getString(_cursorIndexOfAssetcontentPath);
                            String _tmpAssetPath = _cursor.isNull(_cursorIndexOfAssetassetPath) ? null : _cursor.getString(_cursorIndexOfAssetassetPath);
                            _tmpAssetDuplicated = new Asset(_tmpIsMissing2, _tmpContentPath, _tmpAssetPath);
                        }
                        // The constructor's argument order differs from the column order:
                        // campaignId and isOutdated come after the embedded objects. Match this
                        // call against the constructor, not against the SELECT columns.
                        _result.add(new StorableAdvertising(_tmpId, _tmpType, _tmpContentType, _tmpDuration, _tmpSource, _tmpTracker, _tmpConfig, _tmpAuction, _tmpTargetApp, _tmpInAppPurchase, _tmpAssetDuplicated, _tmpCampaignId, _tmpisOutdated));
                    }
                    // Rows arrive in whatever order SQLite returns them, because the query has no
                    // ORDER BY.
                    return _result;
                } finally {
                    // The cursor is closed and the query released even when a row fails to
                    // convert, for example because of an unknown enum string, so a failed load
                    // does not hold these resources.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
