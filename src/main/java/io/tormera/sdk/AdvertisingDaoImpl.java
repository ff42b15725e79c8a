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

/**
 * Room DAO for StorableAdvertising. Each embedded object (source, config, auction, inAppPurchase,
 * asset, htmlOverlay) is flattened into columns named with its field as a prefix, 40 columns in
 * all. The insert binder and the reader in getAll must agree on these names and on how nulls are
 * handled.
 */
public final class AdvertisingDaoImpl extends AdvertisingDao {
    public final OffersConverter offersConverter = new OffersConverter();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<StorableAdvertising> insertAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public AdvertisingDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<StorableAdvertising>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, StorableAdvertising value) {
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
                statement.bindLong(4, value.duration);
                if (value.campaignId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.campaignId);
                }
                statement.bindLong(6, value.isOutdated ? 1L : 0L);
                statement.bindLong(7, value.shouldSurface ? 1L : 0L);
                if (value.htmlOverlayUrl == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.htmlOverlayUrl);
                }
                // If source is non-null but all three strings are null, every source column is
                // NULL. getAll then reads source back as null, not as an empty object.
                if (value.source != null) {
                    String str = value.source.high;
                    if (str == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindString(9, str);
                    }
                    String str2 = value.source.mid;
                    if (str2 == null) {
                        statement.bindNull(10);
                    } else {
                        statement.bindString(10, str2);
                    }
                    String str3 = value.source.low;
                    if (str3 == null) {
                        statement.bindNull(11);
                    } else {
                        statement.bindString(11, str3);
                    }
                } else {
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                }
                // config's cpi and audioMuted are primitives, so a non-null config always writes
                // non-NULL values to columns 12 and 13. That is what lets getAll rebuild it as
                // non-null.
                if (value.config != null) {
                    statement.bindDouble(12, value.config.cpi);
                    statement.bindLong(13, value.config.audioMuted ? 1L : 0L);
                    if (value.config.skip != null) {
                        statement.bindLong(14, value.config.skip.countdown);
                        statement.bindLong(15, value.config.skip.delay);
                    } else {
                        statement.bindNull(14);
                        statement.bindNull(15);
                    }
                    if (value.config.prompt != null) {
                        statement.bindLong(16, value.config.prompt.playback ? 1L : 0L);
                        statement.bindLong(17, value.config.prompt.dismiss ? 1L : 0L);
                    } else {
                        statement.bindNull(16);
                        statement.bindNull(17);
                    }
                } else {
                    statement.bindNull(12);
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                    statement.bindNull(16);
                    statement.bindNull(17);
                }
                if (value.auction != null) {
                    statement.bindDouble(18, value.auction.bidCpi);
                    statement.bindLong(19, value.auction.bidCpm);
                    if (value.auction.platform == null) {
                        statement.bindNull(20);
                    } else {
                        statement.bindString(20, value.auction.platform);
                    }
                } else {
                    statement.bindNull(18);
                    statement.bindNull(19);
                    statement.bindNull(20);
                }
                // Same rule as source: an inAppPurchase whose 14 fields are all null is stored as
                // all NULL and is read back as null.
                if (value.inAppPurchase != null) {
                    if (value.inAppPurchase.productId == null) {
                        statement.bindNull(21);
                    } else {
                        statement.bindString(21, value.inAppPurchase.productId);
                    }
                    if (value.inAppPurchase.type == null) {
                        statement.bindNull(22);
                    } else {
                        // Enum is stored by the name that matches its ordinal
                        String typeName;
                        // These names must be the exact strings that __PurchaseType_stringToEnum
                        // accepts, or rows written here cannot be read back. An ordinal not listed
                        // here throws, which fails the whole insert.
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
                                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "
                                        + value.inAppPurchase.type);
                        }
                        statement.bindString(22, typeName);
                    }
                    if (value.inAppPurchase.iconUrl == null) {
                        statement.bindNull(23);
                    } else {
                        statement.bindString(23, value.inAppPurchase.iconUrl);
                    }
                    if (value.inAppPurchase.state == null) {
                        statement.bindNull(24);
                    } else {
                        String stateName;
                        // Ordinals 0 to 5 are written as names. These strings must stay in step
                        // with __PurchaseState_stringToEnum. An unlisted ordinal throws and aborts
                        // the insert.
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
                                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "
                                        + value.inAppPurchase.state);
                        }
                        statement.bindString(24, stateName);
                    }
                    if (value.inAppPurchase.name == null) {
                        statement.bindNull(25);
                    } else {
                        statement.bindString(25, value.inAppPurchase.name);
                    }
                    if (value.inAppPurchase.description == null) {
                        statement.bindNull(26);
                    } else {
                        statement.bindString(26, value.inAppPurchase.description);
                    }
                    List<Offer> offers = value.inAppPurchase.offers;
                    String offersJson;
                    if (offers == null) {
                        offersJson = null;
                    } else {
                        // Offers are stored as one JSON text column. A null list is stored as
                        // NULL. When read back, both NULL and an empty string give a null list.
                        offersJson = ServiceLocator.gson.toJson(offers, new OffersToJsonType().getType());
                    }
                    if (offersJson == null) {
                        statement.bindNull(27);
                    } else {
                        statement.bindString(27, offersJson);
                    }
                    if (value.inAppPurchase.errorCode == null) {
                        statement.bindNull(28);
                    } else {
                        // Stored as an integer only when present, so NULL and 0 stay distinct when
                        // the row is read back.
                        statement.bindLong(28, value.inAppPurchase.errorCode.intValue());
                    }
                    if (value.inAppPurchase.errorMessage == null) {
                        statement.bindNull(29);
                    } else {
                        statement.bindString(29, value.inAppPurchase.errorMessage);
                    }
                    if (value.inAppPurchase.webShopUrl == null) {
                        statement.bindNull(30);
                    } else {
                        statement.bindString(30, value.inAppPurchase.webShopUrl);
                    }
                    if (value.inAppPurchase.gameProductId == null) {
                        statement.bindNull(31);
                    } else {
                        statement.bindString(31, value.inAppPurchase.gameProductId);
                    }
                    if (value.inAppPurchase.externalId == null) {
                        statement.bindNull(32);
                    } else {
                        statement.bindString(32, value.inAppPurchase.externalId);
                    }
                    if (value.inAppPurchase.productName == null) {
                        statement.bindNull(33);
                    } else {
                        statement.bindString(33, value.inAppPurchase.productName);
                    }
                    if (value.inAppPurchase.productDescription == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindString(34, value.inAppPurchase.productDescription);
                    }
                } else {
                    statement.bindNull(21);
                    statement.bindNull(22);
                    statement.bindNull(23);
                    statement.bindNull(24);
                    statement.bindNull(25);
                    statement.bindNull(26);
                    statement.bindNull(27);
                    statement.bindNull(28);
                    statement.bindNull(29);
                    statement.bindNull(30);
                    statement.bindNull(31);
                    statement.bindNull(32);
                    statement.bindNull(33);
                    statement.bindNull(34);
                }
                if (value.asset != null) {
                    statement.bindLong(35, value.asset.isMissing ? 1L : 0L);
                    if (value.asset.contentPath == null) {
                        statement.bindNull(36);
                    } else {
                        statement.bindString(36, value.asset.contentPath);
                    }
                    if (value.asset.assetPath == null) {
                        statement.bindNull(37);
                    } else {
                        statement.bindString(37, value.asset.assetPath);
                    }
                } else {
                    statement.bindNull(35);
                    statement.bindNull(36);
                    statement.bindNull(37);
                }
                if (value.htmlOverlay != null) {
                    statement.bindLong(38, value.htmlOverlay.isMissing ? 1L : 0L);
                    if (value.htmlOverlay.contentPath == null) {
                        statement.bindNull(39);
                    } else {
                        statement.bindString(39, value.htmlOverlay.contentPath);
                    }
                    if (value.htmlOverlay.assetPath == null) {
                        statement.bindNull(40);
                        // The early return skips the three bindNull calls below, which only run
                        // when htmlOverlay is null. Any bind added after this block must also
                        // happen before these returns, or it will be skipped whenever htmlOverlay
                        // is present.
                        return;
                    } else {
                        statement.bindString(40, value.htmlOverlay.assetPath);
                        return;
                    }
                }
                // Reached only when htmlOverlay is null, because the branch above always returns.
                statement.bindNull(38);
                statement.bindNull(39);
                statement.bindNull(40);
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE means a row that breaks a uniqueness constraint, such as one with an
                // existing key, is replaced rather than failing the insert. The column list and
                // the placeholders must both stay at 40 and stay in the order the binder uses.
                return "INSERT OR REPLACE INTO `StorableAdvertising` (`id`,`type`,`contentType`,`duration`,`campaignId`,`isOutdated`,`shouldSurface`,`htmlOverlayUrl`,`sourcehigh`,`sourcemid`,`sourcelow`,`configcpi`,`configaudioMuted`,`configskipcountdown`,`configskipdelay`,`configpromptplayback`,`configpromptdismiss`,`auctionbidCpi`,`auctionbidCpm`,`auctionplatform`,`inAppPurchaseproductId`,`inAppPurchasetype`,`inAppPurchaseiconUrl`,`inAppPurchasestate`,`inAppPurchasename`,`inAppPurchasedescription`,`inAppPurchaseoffers`,`inAppPurchaseerrorCode`,`inAppPurchaseerrorMessage`,`inAppPurchasewebShopUrl`,`inAppPurchasegameProductId`,`inAppPurchaseexternalId`,`inAppPurchaseproductName`,`inAppPurchaseproductDescription`,`assetisMissing`,`assetcontentPath`,`assetassetPath`,`htmlOverlayisMissing`,`htmlOverlaycontentPath`,`htmlOverlayassetPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Shared statement that is compiled once and reused. Callers must acquire it and release
        // it, as deleteAll does.
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM StorableAdvertising";
            }
        };
    }

    /**
     * Reverse of the type mapping in bind. A null column gives null. Any other string that is not
     * listed throws, which makes getAll fail for the entire list.
     */
    public static PurchaseType __PurchaseType_stringToEnum(AdvertisingDaoImpl dao, String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "AUTO_RENEWABLE":
                return PurchaseType.AUTO_RENEWABLE;
            case "NON_RENEWING":
                return PurchaseType.NON_RENEWING;
            case "CONSUMABLE":
                return PurchaseType.CONSUMABLE;
            case "NON_CONSUMABLE":
                return PurchaseType.NON_CONSUMABLE;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Reverse of the state mapping in bind. Null gives null, and an unknown string throws, so a
     * single bad row makes getAll fail.
     */
    public static PurchaseState __PurchaseState_stringToEnum(AdvertisingDaoImpl dao, String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "INVALID_MISSING_PRODUCT_DETAILS_ERROR":
                return PurchaseState.INVALID_MISSING_PRODUCT_DETAILS_ERROR;
            case "LOADED":
                return PurchaseState.LOADED;
            case "INVALID":
                return PurchaseState.INVALID;
            case "INVALID_BILLING_CONNECTION_ERROR":
                return PurchaseState.INVALID_BILLING_CONNECTION_ERROR;
            case "NOT_LOADED":
                return PurchaseState.NOT_LOADED;
            case "INVALID_BILLING_INTERNAL_ERROR":
                return PurchaseState.INVALID_BILLING_INTERNAL_ERROR;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    @Override // io.tormera.sdk.AdvertisingDao
    public Object insertAll(Object[] os, Continuation $completion) {
        StorableAdvertising[] advertisings = (StorableAdvertising[]) os;
        return CoroutinesRoom.execute(this.database, true, new InsertAdvertisingsCallable(this, advertisings), $completion);
    }

    @Override // io.tormera.sdk.AdvertisingDao
    public Object deleteByIds(final List<String> list, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The SQL is built on each call because it needs one placeholder per id. For
                // example, 3 ids give "IN (?,?,?)". An empty list gives "IN ()", which SQLite
                // accepts and which matches no row. Every id uses one bound parameter, so very
                // long lists are subject to SQLite's limit on parameters per statement.
                StringBuilder sb = StringUtil.newStringBuilder();
                sb.append("DELETE FROM StorableAdvertising WHERE id IN (");
                StringUtil.appendPlaceholders(sb, list.size());
                sb.append(")");
                String _sql = sb.toString();
                SupportSQLiteStatement _stmt = AdvertisingDaoImpl.this.database.compileStatement(_sql);
                int _argIndex = 1;
                for (String _item : list) {
                    // A null id is bound as NULL. Under SQL semantics NULL never equals anything
                    // in an IN list, so a null entry deletes nothing.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The transaction starts after binding. If executeUpdateDelete throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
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

    @Override // io.tormera.sdk.AdvertisingDao
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = AdvertisingDaoImpl.this.deleteAllStatement.acquire();
                // The acquired statement has to be released on every path, so the transaction sits
                // inside the try whose finally releases it.
                AdvertisingDaoImpl.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    AdvertisingDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AdvertisingDaoImpl.this.database.endTransaction();
                    // Released after endTransaction so the shared statement is free for the next
                    // call, even when the delete threw.
                    AdvertisingDaoImpl.this.deleteAllStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override // io.tormera.sdk.AdvertisingDao
    public Object getAll(Continuation<? super List<StorableAdvertising>> $completion) {
        // Acquired outside the callable. It is released in the callable's finally block, once the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StorableAdvertising", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<StorableAdvertising>>() {
            @Override // java.util.concurrent.Callable
            public List<StorableAdvertising> call() throws Exception {
                Cursor _cursor = DBUtil.query(AdvertisingDaoImpl.this.database, _statement, false, null);
                try {
                    // Every column is looked up by name before any row is read. A missing column
                    // throws here, so a schema that does not match the entity fails right away
                    // instead of on a later row.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _cursorIndexOfIsOutdated = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutdated");
                    int _cursorIndexOfIsView = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldSurface");
                    int _cursorIndexOfHtmlOverlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "htmlOverlayUrl");
                    int _cursorIndexOfSourcehigh = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcehigh");
                    int _cursorIndexOfSourcemid = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcemid");
                    int _cursorIndexOfSourcelow = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcelow");
                    int _cursorIndexOfConfigcpi = CursorUtil.getColumnIndexOrThrow(_cursor, "configcpi");
                    int _cursorIndexOfConfigaudioMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "configaudioMuted");
                    int _cursorIndexOfConfigskipcountdown = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipcountdown");
                    int _cursorIndexOfConfigskipdelay = CursorUtil.getColumnIndexOrThrow(_cursor, "configskipdelay");
                    int _cursorIndexOfConfigpromptplayback = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptplayback");
                    int _cursorIndexOfConfigpromptdismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "configpromptdismiss");
                    int _cursorIndexOfAuctionbidCpi = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpi");
                    int _cursorIndexOfAuctionbidCpm = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionbidCpm");
                    int _cursorIndexOfAuctionplatform = CursorUtil.getColumnIndexOrThrow(_cursor, "auctionplatform");
                    int _cursorIndexOfInAppPurchaseproductId = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseproductId");
                    int _cursorIndexOfInAppPurchasetype = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasetype");
                    int _cursorIndexOfInAppPurchaseiconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseiconUrl");
                    int _cursorIndexOfInAppPurchasestate = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasestate");
                    int _cursorIndexOfInAppPurchasename = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasename");
                    int _cursorIndexOfInAppPurchasedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasedescription");
                    int _cursorIndexOfInAppPurchaseoffers = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseoffers");
                    int _cursorIndexOfInAppPurchaseerrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseerrorCode");
                    int _cursorIndexOfInAppPurchaseerrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseerrorMessage");
                    int _cursorIndexOfInAppPurchasewebShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasewebShopUrl");
                    int _cursorIndexOfInAppPurchasegameProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchasegameProductId");
                    int _cursorIndexOfInAppPurchaseexternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseexternalId");
                    int _cursorIndexOfInAppPurchaseproductName = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseproductName");
                    int _cursorIndexOfInAppPurchaseproductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inAppPurchaseproductDescription");
                    int _cursorIndexOfAssetisMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "assetisMissing");
                    int _cursorIndexOfAssetcontentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetcontentPath");
                    int _cursorIndexOfAssetassetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetassetPath");
                    int _cursorIndexOfHtmlOverlayisMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "htmlOverlayisMissing");
                    int _cursorIndexOfHtmlOverlaycontentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "htmlOverlaycontentPath");
                    int _cursorIndexOfHtmlOverlayassetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "htmlOverlayassetPath");
                    // Sized from the row count so the list does not grow while rows are added.
                    List<StorableAdvertising> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        String _tmpContentType = _cursor.isNull(_cursorIndexOfContentType) ? null : _cursor.getString(_cursorIndexOfContentType);
                        int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        String _tmpCampaignId = _cursor.isNull(_cursorIndexOfCampaignId) ? null : _cursor.getString(_cursorIndexOfCampaignId);
                        boolean _tmpisOutdated = _cursor.getInt(_cursorIndexOfIsOutdated) != 0;
                        boolean _tmpisView = _cursor.getInt(_cursorIndexOfIsView) != 0;
                        String _tmpHtmlOverlayUrl = _cursor.isNull(_cursorIndexOfHtmlOverlayUrl) ? null : _cursor.getString(_cursorIndexOfHtmlOverlayUrl);
                        AdSourceInfo _tmpSource;
                        // An embedded object is null only when all of its columns are NULL. This
                        // is why an object whose fields were all null is read back as null.
                        if (_cursor.isNull(_cursorIndexOfSourcehigh) && _cursor.isNull(_cursorIndexOfSourcemid) && _cursor.isNull(_cursorIndexOfSourcelow)) {
                            _tmpSource = null;
                        } else {
                            String _tmpSourcehigh = _cursor.isNull(_cursorIndexOfSourcehigh) ? null : _cursor.getString(_cursorIndexOfSourcehigh);
                            String _tmpSourcemid = _cursor.isNull(_cursorIndexOfSourcemid) ? null : _cursor.getString(_cursorIndexOfSourcemid);
                            String _tmpSourcelow = _cursor.isNull(_cursorIndexOfSourcelow) ? null : _cursor.getString(_cursorIndexOfSourcelow);
                            _tmpSource = new AdSourceInfo(_tmpSourcehigh, _tmpSourcemid, _tmpSourcelow);
                        }
                        ConfigInfo _tmpConfig;
                        // Config is null only when all six of its columns are NULL. Skip and
                        // prompt are then checked on their own, so a config written with a null
                        // skip or prompt keeps that null.
                        if (_cursor.isNull(_cursorIndexOfConfigcpi) && _cursor.isNull(_cursorIndexOfConfigaudioMuted) && _cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay) && _cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss)) {
                            _tmpConfig = null;
                        } else {
                            double _tmpCpi = _cursor.getDouble(_cursorIndexOfConfigcpi);
                            boolean _tmpAudioMuted = _cursor.getInt(_cursorIndexOfConfigaudioMuted) != 0;
                            SkipConfig _tmpSkip;
                            // Matches the insert: a null skip wrote NULL to both skip columns.
                            if (_cursor.isNull(_cursorIndexOfConfigskipcountdown) && _cursor.isNull(_cursorIndexOfConfigskipdelay)) {
                                _tmpSkip = null;
                            } else {
                                int _tmpSkipcountdown = _cursor.getInt(_cursorIndexOfConfigskipcountdown);
                                int _tmpSkipdelay = _cursor.getInt(_cursorIndexOfConfigskipdelay);
                                _tmpSkip = new SkipConfig(_tmpSkipcountdown, _tmpSkipdelay);
                            }
                            PromptConfig _tmpPrompt;
                            if (_cursor.isNull(_cursorIndexOfConfigpromptplayback) && _cursor.isNull(_cursorIndexOfConfigpromptdismiss)) {
                                _tmpPrompt = null;
                            } else {
                                boolean _tmpPlayback = _cursor.getInt(_cursorIndexOfConfigpromptplayback) != 0;
                                boolean _tmpDismiss = _cursor.getInt(_cursorIndexOfConfigpromptdismiss) != 0;
                                _tmpPrompt = new PromptConfig(_tmpPlayback, _tmpDismiss);
                            }
                            _tmpConfig = new ConfigInfo(_tmpCpi, _tmpSkip, _tmpPrompt, _tmpAudioMuted);
                        }
                        AuctionBid _tmpAuction;
                        // The auction's bidCpi and bidCpm are always written as values when the
                        // auction is present, so a stored auction always comes back non-null.
                        if (_cursor.isNull(_cursorIndexOfAuctionbidCpi) && _cursor.isNull(_cursorIndexOfAuctionbidCpm) && _cursor.isNull(_cursorIndexOfAuctionplatform)) {
                            _tmpAuction = null;
                        } else {
                            double _tmpCpi2 = _cursor.getDouble(_cursorIndexOfAuctionbidCpi);
                            int _tmpCpm = _cursor.getInt(_cursorIndexOfAuctionbidCpm);
                            String _tmpPlatform = _cursor.isNull(_cursorIndexOfAuctionplatform) ? null : _cursor.getString(_cursorIndexOfAuctionplatform);
                            _tmpAuction = new AuctionBid(_tmpCpi2, _tmpCpm, _tmpPlatform);
                        }
                        InAppPurchase _tmpInAppPurchase;
                        if (_cursor.isNull(_cursorIndexOfInAppPurchaseproductId) && _cursor.isNull(_cursorIndexOfInAppPurchasetype) && _cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl) && _cursor.isNull(_cursorIndexOfInAppPurchasestate) && _cursor.isNull(_cursorIndexOfInAppPurchasename) && _cursor.isNull(_cursorIndexOfInAppPurchasedescription) && _cursor.isNull(_cursorIndexOfInAppPurchaseoffers) && _cursor.isNull(_cursorIndexOfInAppPurchaseerrorCode) && _cursor.isNull(_cursorIndexOfInAppPurchaseerrorMessage) && _cursor.isNull(_cursorIndexOfInAppPurchasewebShopUrl) && _cursor.isNull(_cursorIndexOfInAppPurchasegameProductId) && _cursor.isNull(_cursorIndexOfInAppPurchaseexternalId) && _cursor.isNull(_cursorIndexOfInAppPurchaseproductName) && _cursor.isNull(_cursorIndexOfInAppPurchaseproductDescription)) {
                            _tmpInAppPurchase = null;
                        } else {
                            String _tmpProductId = _cursor.isNull(_cursorIndexOfInAppPurchaseproductId) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseproductId);
                            // There is no isNull check here. A NULL type column is passed to the
                            // converter, which maps null to null. A string the converter does not
                            // know throws and fails the whole read.
                            PurchaseType _tmpType2 = AdvertisingDaoImpl.__PurchaseType_stringToEnum(AdvertisingDaoImpl.this, _cursor.getString(_cursorIndexOfInAppPurchasetype));
                            String _tmpIconUrl = _cursor.isNull(_cursorIndexOfInAppPurchaseiconUrl) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseiconUrl);
                            // As with type, a NULL state gives null. An unknown name throws.
                            PurchaseState _tmpState = AdvertisingDaoImpl.__PurchaseState_stringToEnum(AdvertisingDaoImpl.this, _cursor.getString(_cursorIndexOfInAppPurchasestate));
                            String _tmpName = _cursor.isNull(_cursorIndexOfInAppPurchasename) ? null : _cursor.getString(_cursorIndexOfInAppPurchasename);
                            String _tmpDescription = _cursor.isNull(_cursorIndexOfInAppPurchasedescription) ? null : _cursor.getString(_cursorIndexOfInAppPurchasedescription);
                            String _tmpOffersJson = _cursor.isNull(_cursorIndexOfInAppPurchaseoffers) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseoffers);
                            List<Offer> _tmpOffers;
                            // An empty string is treated like NULL, so Gson is called only for
                            // non-empty text.
                            if (_tmpOffersJson != null && _tmpOffersJson.length() != 0) {
                                _tmpOffers = ServiceLocator.gson.fromJson(_tmpOffersJson, new OffersFromJsonType().getType());
                            } else {
                                _tmpOffers = null;
                            }
                            // Boxed only when the column is not NULL, which keeps a stored NULL
                            // apart from 0.
                            Integer _tmpErrorCode = _cursor.isNull(_cursorIndexOfInAppPurchaseerrorCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfInAppPurchaseerrorCode));
                            String _tmpErrorMessage = _cursor.isNull(_cursorIndexOfInAppPurchaseerrorMessage) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseerrorMessage);
                            String _tmpWebShopUrl = _cursor.isNull(_cursorIndexOfInAppPurchasewebShopUrl) ? null : _cursor.getString(_cursorIndexOfInAppPurchasewebShopUrl);
                            String _tmpGameProductId = _cursor.isNull(_cursorIndexOfInAppPurchasegameProductId) ? null : _cursor.getString(_cursorIndexOfInAppPurchasegameProductId);
                            String _tmpExternalId = _cursor.isNull(_cursorIndexOfInAppPurchaseexternalId) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseexternalId);
                            String _tmpProductName = _cursor.isNull(_cursorIndexOfInAppPurchaseproductName) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseproductName);
                            String _tmpProductDescription = _cursor.isNull(_cursorIndexOfInAppPurchaseproductDescription) ? null : _cursor.getString(_cursorIndexOfInAppPurchaseproductDescription);
                            _tmpInAppPurchase = new InAppPurchase(_tmpProductId, _tmpType2, _tmpIconUrl, _tmpState, _tmpName, _tmpDescription, _tmpOffers, _tmpErrorCode, _tmpErrorMessage, _tmpWebShopUrl, _tmpGameProductId, _tmpExternalId, _tmpProductName, _tmpProductDescription);
                        }
                        MediaAsset _tmpAssetDuplicated;
                        // The asset's isMissing is always written as 0 or 1 when the asset is
                        // present, so a stored asset always comes back non-null.
                        if (_cursor.isNull(_cursorIndexOfAssetisMissing) && _cursor.isNull(_cursorIndexOfAssetcontentPath) && _cursor.isNull(_cursorIndexOfAssetassetPath)) {
                            _tmpAssetDuplicated = null;
                        } else {
                            boolean _tmpIsMissing2 = _cursor.getInt(_cursorIndexOfAssetisMissing) != 0;
                            String _tmpContentPath = _cursor.isNull(_cursorIndexOfAssetcontentPath) ? null : _cursor.getString(_cursorIndexOfAssetcontentPath);
                            String _tmpAssetPath = _cursor.isNull(_cursorIndexOfAssetassetPath) ? null : _cursor.getString(_cursorIndexOfAssetassetPath);
                            _tmpAssetDuplicated = new MediaAsset(_tmpIsMissing2, _tmpContentPath, _tmpAssetPath);
                        }
                        MediaAsset _tmpHtmlOverlay;
                        // Same rule as the asset: htmlOverlayisMissing is non-NULL whenever an
                        // overlay was stored.
                        if (_cursor.isNull(_cursorIndexOfHtmlOverlayisMissing) && _cursor.isNull(_cursorIndexOfHtmlOverlaycontentPath) && _cursor.isNull(_cursorIndexOfHtmlOverlayassetPath)) {
                            _tmpHtmlOverlay = null;
                        } else {
                            boolean _tmpIsMissing3 = _cursor.getInt(_cursorIndexOfHtmlOverlayisMissing) != 0;
                            String _tmpContentPath2 = _cursor.isNull(_cursorIndexOfHtmlOverlaycontentPath) ? null : _cursor.getString(_cursorIndexOfHtmlOverlaycontentPath);
                            String _tmpAssetPath2 = _cursor.isNull(_cursorIndexOfHtmlOverlayassetPath) ? null : _cursor.getString(_cursorIndexOfHtmlOverlayassetPath);
                            _tmpHtmlOverlay = new MediaAsset(_tmpIsMissing3, _tmpContentPath2, _tmpAssetPath2);
                        }
                        // The constructor's argument order differs from the column order:
                        // campaignId, the two flags and htmlOverlayUrl come after the embedded
                        // objects. Match this call against the constructor, not against the SELECT
                        // columns.
                        _result.add(new StorableAdvertising(_tmpId, _tmpType, _tmpContentType, _tmpDuration, _tmpSource, _tmpConfig, _tmpAuction, _tmpInAppPurchase, _tmpAssetDuplicated, _tmpCampaignId, _tmpisOutdated, _tmpisView, _tmpHtmlOverlayUrl, _tmpHtmlOverlay));
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the pooled query released on every path, including
                    // when a converter or Gson throws part way through the rows.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
