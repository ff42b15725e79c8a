/*
 * Wires the SQLite schema of the SDK's four entity tables into Room. createOpenHelper gives Room a
 * delegate that creates, drops and validates these tables and stamps the identity hash that later
 * opens are checked against. createInvalidationTracker lists the same tables so observed queries
 * learn of writes, and clearAllTables empties them in one transaction. The four DAO getters each
 * build their DAO on first use and return that one instance afterwards. The table names recur in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so a table change must touch each of them together with the schema version.
 */
package io.tormera.sdk.internal.storage.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.tormera.sdk.RewardDao;
import io.tormera.sdk.AdvertisingDaoImpl;
import io.tormera.sdk.AdvertisingEventDaoBase;
import io.tormera.sdk.AdvertisingEventDaoImpl;
import io.tormera.sdk.AdvertisingStorage;
import io.tormera.sdk.AnalyticEventDaoImpl;
import io.tormera.sdk.AnalyticEventStore;
import io.tormera.sdk.StorableRewardDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of TormeraDatabase at schema version 8. A new database gets the four tables
 * from createAllTables; an older one is brought to version 8 by the migrations given to the
 * builder and then checked against the tables below.
 */
public final class TormeraDatabase_Impl extends TormeraDatabase {
    /**
     * Each DAO field is volatile because the getters below read it outside the lock; without that,
     * a thread could see a non-null reference before the DAO's construction is visible. Each field
     * starts null and is set at most once.
     */
    private volatile AdvertisingStorage _advertisingStorage;

    private volatile AdvertisingEventDaoBase _advertisingEventDaoBase;

    private volatile AnalyticEventStore _analyticEventStore;

    private volatile RewardDao _rewardDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Delegate(8) is the schema version Room compares with the version stored in the file to
        // choose between onCreate, the migrations, or neither. The two strings after the delegate
        // are the identity hash and the legacy hash; on open Room reads the hash stored in
        // room_master_table and refuses the database when it matches neither.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Embedded objects become prefix-plus-column names with no separator, so prefix
                // source and column high give sourcehigh. All embedded columns are nullable
                // because the embedded fields may be null, and a null object is stored as nulls in
                // all of its columns. Booleans such as isOutdated are stored as INTEGER 0 or 1. IF
                // NOT EXISTS makes the statement harmless on a file that already has the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertising` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `contentType` TEXT NOT NULL, `duration` INTEGER NOT NULL, `campaignId` TEXT, `isOutdated` INTEGER NOT NULL, `sourcehigh` TEXT, `sourcemid` TEXT, `sourcelow` TEXT, `trackerimpression` TEXT, `trackerrewardClick` TEXT, `trackerrewardImpression` TEXT, `trackerskip` TEXT, `trackeradReward` TEXT, `trackervideoStart` TEXT, `trackervideo1stQuartile` TEXT, `trackervideoMidpoint` TEXT, `trackervideo3rdQuartile` TEXT, `trackervideoEnd` TEXT, `configcpi` REAL, `configaudioMuted` INTEGER, `configskipcountdown` INTEGER, `configskipdelay` INTEGER, `configpromptplayback` INTEGER, `configpromptdismiss` INTEGER, `auctionbidCpi` REAL, `auctionbidCpm` INTEGER, `auctionplatform` TEXT, `targetAppstoreId` TEXT, `targetAppiconUrl` TEXT, `targetAppstoreName` TEXT, `inAppPurchaseproductId` TEXT, `inAppPurchasetype` TEXT, `inAppPurchaseiconUrl` TEXT, `inAppPurchasestate` TEXT, `inAppPurchasename` TEXT, `inAppPurchasedescription` TEXT, `inAppPurchaseoffers` TEXT, `inAppPurchaseerrorCode` INTEGER, `inAppPurchaseerrorMessage` TEXT, `assetisMissing` INTEGER, `assetcontentPath` TEXT, `assetassetPath` TEXT, PRIMARY KEY(`id`))");
                // Only id and timestamp are NOT NULL, matching the only non-nullable fields of
                // StorableAdvertisingEvent; every other column may hold null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertisingEvent` (`id` TEXT NOT NULL, `adId` TEXT, `timestamp` INTEGER NOT NULL, `eventType` TEXT, `tracker` TEXT, `payload` TEXT, `sessionId` TEXT, `cookieId` TEXT, PRIMARY KEY(`id`))");
                // cookieId is the only nullable column, as it is the only nullable field of
                // StorableAnalyticEvent; sessionId, params and priority must always be present.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAnalyticEvent` (`id` TEXT NOT NULL, `eventName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, `cookieId` TEXT, `params` TEXT NOT NULL, `priority` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // The claimed flag and both tracking flags are INTEGER NOT NULL holding 0 or 1.
                // Only segmentControlState and installClickSource accept null, as in the entity.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StorableReward` (`id` TEXT NOT NULL, `adType` TEXT NOT NULL, `claimed` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `adFlowSource` TEXT NOT NULL, `segmentControlState` TEXT, `installClickSource` TEXT, `wasInstallOpportunityTracked` INTEGER NOT NULL, `wasInstallClickTracked` INTEGER NOT NULL, `advertising` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps the identity hash apart from the entity tables;
                // dropAllTables leaves it in place.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the first hash passed to RoomOpenHelper below,
                // or the next open fails the identity check. INSERT OR REPLACE on a constant id
                // keeps a single row, so rewriting overwrites it rather than adding another.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f1c0b8e4a7d2e9f3b6c1a0d8e7f4b2c')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Room calls this when it falls back to destroying the data instead of migrating,
                // and then rebuilds the tables with createAllTables. Each drop uses IF EXISTS, so
                // a file missing any of the tables still succeeds.
                db.execSQL("DROP TABLE IF EXISTS `StorableAdvertising`");
                db.execSQL("DROP TABLE IF EXISTS `StorableAdvertisingEvent`");
                db.execSQL("DROP TABLE IF EXISTS `StorableAnalyticEvent`");
                db.execSQL("DROP TABLE IF EXISTS `StorableReward`");
                // The callback list is read once into a local and may be null, so the loop runs
                // only when callbacks exist; each callback is told of the destructive migration
                // after the tables are gone.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // By the time this runs, createAllTables has already built the tables, so the
                // callbacks receive a database that holds all four of them.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set and the invalidation tracker is prepared on this connection
                // before any onOpen callback runs, so both are ready if a callback queries the
                // database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes Room's FTS content-sync triggers before migrations run; none of the four
                // tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing to restore after migrations, since there are no FTS tables or views.
            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            /**
             * Default values are not part of the expected columns, so the DEFAULT clauses that
             * the migrations leave behind do not fail the check.
             */
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Capacity 43 is the column count of StorableAdvertising in createAllTables: 6
                // columns of its own, then 3 source, 10 tracker, 6 config, 3 auction, 3 targetApp,
                // 9 inAppPurchase and 3 asset columns.
                final HashMap<String, TableInfo.Column> _columnsStorableAdvertising = new HashMap<String, TableInfo.Column>(43);
                // The Column arguments are name, type affinity, not-null flag, position in the
                // primary key, default value and origin. The key position is 1 for id, the sole
                // key column, and 0 for every other column.
                _columnsStorableAdvertising.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("campaignId", new TableInfo.Column("campaignId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("isOutdated", new TableInfo.Column("isOutdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("sourcehigh", new TableInfo.Column("sourcehigh", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("sourcemid", new TableInfo.Column("sourcemid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("sourcelow", new TableInfo.Column("sourcelow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackerimpression", new TableInfo.Column("trackerimpression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackerrewardClick", new TableInfo.Column("trackerrewardClick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackerrewardImpression", new TableInfo.Column("trackerrewardImpression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackerskip", new TableInfo.Column("trackerskip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackeradReward", new TableInfo.Column("trackeradReward", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackervideoStart", new TableInfo.Column("trackervideoStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackervideo1stQuartile", new TableInfo.Column("trackervideo1stQuartile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackervideoMidpoint", new TableInfo.Column("trackervideoMidpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackervideo3rdQuartile", new TableInfo.Column("trackervideo3rdQuartile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("trackervideoEnd", new TableInfo.Column("trackervideoEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Types are compared by affinity, so a migration that left configcpi as INTEGER
                // instead of REAL fails this table's check.
                _columnsStorableAdvertising.put("configcpi", new TableInfo.Column("configcpi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("configaudioMuted", new TableInfo.Column("configaudioMuted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("configskipcountdown", new TableInfo.Column("configskipcountdown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("configskipdelay", new TableInfo.Column("configskipdelay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("configpromptplayback", new TableInfo.Column("configpromptplayback", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("configpromptdismiss", new TableInfo.Column("configpromptdismiss", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("auctionbidCpi", new TableInfo.Column("auctionbidCpi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("auctionbidCpm", new TableInfo.Column("auctionbidCpm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("auctionplatform", new TableInfo.Column("auctionplatform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("targetAppstoreId", new TableInfo.Column("targetAppstoreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("targetAppiconUrl", new TableInfo.Column("targetAppiconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("targetAppstoreName", new TableInfo.Column("targetAppstoreName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchaseproductId", new TableInfo.Column("inAppPurchaseproductId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchasetype", new TableInfo.Column("inAppPurchasetype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchaseiconUrl", new TableInfo.Column("inAppPurchaseiconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchasestate", new TableInfo.Column("inAppPurchasestate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchasename", new TableInfo.Column("inAppPurchasename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchasedescription", new TableInfo.Column("inAppPurchasedescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchaseoffers", new TableInfo.Column("inAppPurchaseoffers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchaseerrorCode", new TableInfo.Column("inAppPurchaseerrorCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("inAppPurchaseerrorMessage", new TableInfo.Column("inAppPurchaseerrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("assetisMissing", new TableInfo.Column("assetisMissing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("assetcontentPath", new TableInfo.Column("assetcontentPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertising.put("assetassetPath", new TableInfo.Column("assetassetPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty: the expected table has no foreign keys and no indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAdvertising = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStorableAdvertising = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStorableAdvertising = new TableInfo("StorableAdvertising", _columnsStorableAdvertising, _foreignKeysStorableAdvertising, _indicesStorableAdvertising);
                final TableInfo _existingStorableAdvertising = TableInfo.read(db, "StorableAdvertising");
                // A mismatch returns at once with both descriptions, so later tables are not
                // checked; Room then stops opening the database with an error that carries this
                // message.
                if (!_infoStorableAdvertising.equals(_existingStorableAdvertising)) {
                    return new RoomOpenHelper.ValidationResult(false, "StorableAdvertising(io.tormera.sdk.internal.storage.database.StorableAdvertising).\n"
                            + " Expected:\n" + _infoStorableAdvertising + "\n"
                            + " Found:\n" + _existingStorableAdvertising);
                }
                // Same check for StorableAdvertisingEvent; 8 is its column count.
                final HashMap<String, TableInfo.Column> _columnsStorableAdvertisingEvent = new HashMap<String, TableInfo.Column>(8);
                _columnsStorableAdvertisingEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("tracker", new TableInfo.Column("tracker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAdvertisingEvent.put("cookieId", new TableInfo.Column("cookieId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAdvertisingEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStorableAdvertisingEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStorableAdvertisingEvent = new TableInfo("StorableAdvertisingEvent", _columnsStorableAdvertisingEvent, _foreignKeysStorableAdvertisingEvent, _indicesStorableAdvertisingEvent);
                // If the table is absent, the read finds no columns and the comparison fails.
                final TableInfo _existingStorableAdvertisingEvent = TableInfo.read(db, "StorableAdvertisingEvent");
                if (!_infoStorableAdvertisingEvent.equals(_existingStorableAdvertisingEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "StorableAdvertisingEvent(io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent).\n"
                            + " Expected:\n" + _infoStorableAdvertisingEvent + "\n"
                            + " Found:\n" + _existingStorableAdvertisingEvent);
                }
                // Same check for StorableAnalyticEvent, with its 7 columns.
                final HashMap<String, TableInfo.Column> _columnsStorableAnalyticEvent = new HashMap<String, TableInfo.Column>(7);
                _columnsStorableAnalyticEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("eventName", new TableInfo.Column("eventName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("cookieId", new TableInfo.Column("cookieId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableAnalyticEvent.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAnalyticEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStorableAnalyticEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStorableAnalyticEvent = new TableInfo("StorableAnalyticEvent", _columnsStorableAnalyticEvent, _foreignKeysStorableAnalyticEvent, _indicesStorableAnalyticEvent);
                final TableInfo _existingStorableAnalyticEvent = TableInfo.read(db, "StorableAnalyticEvent");
                if (!_infoStorableAnalyticEvent.equals(_existingStorableAnalyticEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "StorableAnalyticEvent(io.tormera.sdk.internal.storage.database.StorableAnalyticEvent).\n"
                            + " Expected:\n" + _infoStorableAnalyticEvent + "\n"
                            + " Found:\n" + _existingStorableAnalyticEvent);
                }
                // Same check for StorableReward, with 10 columns; it is the last of the four
                // checks.
                final HashMap<String, TableInfo.Column> _columnsStorableReward = new HashMap<String, TableInfo.Column>(10);
                _columnsStorableReward.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("adType", new TableInfo.Column("adType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("claimed", new TableInfo.Column("claimed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("adFlowSource", new TableInfo.Column("adFlowSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("segmentControlState", new TableInfo.Column("segmentControlState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("installClickSource", new TableInfo.Column("installClickSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("wasInstallOpportunityTracked", new TableInfo.Column("wasInstallOpportunityTracked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("wasInstallClickTracked", new TableInfo.Column("wasInstallClickTracked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStorableReward.put("advertising", new TableInfo.Column("advertising", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStorableReward = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStorableReward = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStorableReward = new TableInfo("StorableReward", _columnsStorableReward, _foreignKeysStorableReward, _indicesStorableReward);
                final TableInfo _existingStorableReward = TableInfo.read(db, "StorableReward");
                if (!_infoStorableReward.equals(_existingStorableReward)) {
                    return new RoomOpenHelper.ValidationResult(false, "StorableReward(io.tormera.sdk.internal.storage.database.StorableReward).\n"
                            + " Expected:\n" + _infoStorableReward + "\n"
                            + " Found:\n" + _existingStorableReward);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5f1c0b8e4a7d2e9f3b6c1a0d8e7f4b2c", "9a3e7c5b1d0f8e2a4c6b3d7f1e9a0c5b");
        // The helper gets its name from the builder's configuration and uses the open callback
        // above; a null name gives an in-memory database with nothing on disk.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory chosen on the builder creates the actual SupportSQLiteOpenHelper.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty. Writes to the four
        // listed tables invalidate the queries that observe them.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StorableAdvertising", "StorableAdvertisingEvent", "StorableAnalyticEvent", "StorableReward");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // Opening the writable database here also runs any pending creation or migration first.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four DELETEs share one transaction, so either every table is emptied or, if one
            // statement throws, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `StorableAdvertising`");
            _db.execSQL("DELETE FROM `StorableAdvertisingEvent`");
            _db.execSQL("DELETE FROM `StorableAnalyticEvent`");
            _db.execSQL("DELETE FROM `StorableReward`");
            // Without this call, endTransaction rolls the deletes back.
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction even when a DELETE throws, and still runs the
            // checkpoint and the VACUUM afterwards.
            super.endTransaction();
            // A FULL WAL checkpoint copies the logged changes into the main database file; the
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. When clearAllTables runs inside a
            // caller's outer transaction, endTransaction leaves that transaction open, so VACUUM
            // is skipped. Otherwise VACUUM rebuilds the file so the pages freed by the deletes are
            // given back.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: once the DAO exists, the unlocked read returns it without
     * locking. If two threads both find null, the lock lets the first build AdvertisingDaoImpl and
     * the second then finds it set, so every caller gets the same instance.
     */
    @Override
    public AdvertisingStorage advertisingDao() {
        if (_advertisingStorage != null) {
            return _advertisingStorage;
        } else {
            synchronized (this) {
                if (_advertisingStorage == null) {
                    _advertisingStorage = new AdvertisingDaoImpl(this);
                }
                return _advertisingStorage;
            }
        }
    }

    /**
     * Same pattern, building AdvertisingEventDaoImpl and handing it out as
     * AdvertisingEventDaoBase.
     */
    @Override
    public AdvertisingEventDaoBase advertisingEventDao() {
        if (_advertisingEventDaoBase != null) {
            return _advertisingEventDaoBase;
        } else {
            synchronized (this) {
                if (_advertisingEventDaoBase == null) {
                    _advertisingEventDaoBase = new AdvertisingEventDaoImpl(this);
                }
                return _advertisingEventDaoBase;
            }
        }
    }

    /**
     * Same pattern for AnalyticEventDaoImpl, exposed as AnalyticEventStore.
     */
    @Override
    public AnalyticEventStore analyticEventDao() {
        if (_analyticEventStore != null) {
            return _analyticEventStore;
        } else {
            synchronized (this) {
                if (_analyticEventStore == null) {
                    _analyticEventStore = new AnalyticEventDaoImpl(this);
                }
                return _analyticEventStore;
            }
        }
    }

    /**
     * Same pattern; the RewardDao is a StorableRewardDao bound to this database.
     */
    @Override
    public RewardDao rewardDao() {
        if (_rewardDao != null) {
            return _rewardDao;
        } else {
            synchronized (this) {
                if (_rewardDao == null) {
                    _rewardDao = new StorableRewardDao(this);
                }
                return _rewardDao;
            }
        }
    }
}
