/*
 * Holds the Room schema migrations that step the local database from version 1 to version 8, one
 * version at a time. Room picks each Migration by its start and end version and chains them. A
 * database at version 3 therefore runs 3→4, then 4→5, and so on through 7→8. Most steps add
 * nullable or defaulted columns to StorableReward, StorableAnalyticEvent or StorableAdvertising.
 * The 6→7 and 7→8 steps instead rebuild a whole table through a _new copy to reshape its columns.
 * Each object only takes effect once it is passed to the database builder's migration list.
 */
package io.tormera.sdk

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migrations {
    @JvmField
    val migration1To2 = object : Migration(1, 2) {
        // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so every
        // existing reward row receives adType REWARDED.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add the new column 'adType' to the 'StorableReward' table
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN adType TEXT NOT NULL DEFAULT 'REWARDED'")
        }
    }

    @JvmField
    val migration2To3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The column is nullable with a NULL default, so rewards stored before version 3 carry
            // no click source.
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN installClickSource TEXT DEFAULT NULL")
        }
    }

    @JvmField
    val migration3To4 = object : Migration(3, 4) {
        // Besides adding columns, this step deletes every StorableAdvertisingEvent whose tracker
        // begins with the URL prefix in the LIKE pattern; the trailing % matches anything after
        // it.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Booleans are stored as INTEGER 0 or 1, so every existing reward counts as having its
            // install opportunity tracked (1) and its install click not tracked (0).
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN wasInstallOpportunityTracked INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN wasInstallClickTracked INTEGER NOT NULL DEFAULT 0")
            // Existing analytic events get MEDIUM priority; the column is NOT NULL, so SQLite
            // needs the default to add it at all.
            database.execSQL("ALTER TABLE StorableAnalyticEvent ADD COLUMN priority TEXT NOT NULL DEFAULT 'MEDIUM'")

            // Delete stored advertising events sent to the API trackers
            database.execSQL("DELETE FROM StorableAdvertisingEvent WHERE tracker LIKE 'https://api.tracking.example/api/v1/trackers/%'")
        }
    }

    @JvmField
    val migration4To5 = object : Migration(4, 5) {
        // These columns are all nullable with NULL defaults, so stored ads without an in-app
        // purchase stay valid rows.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add the new columns to the 'StorableAdvertising' table
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseprice TEXT DEFAULT NULL")
            // Column names join a prefix with a field name exactly as written, case included. Room
            // compares the upgraded schema with its entity definitions, so a misspelled name fails
            // that check at open time.
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseiconUrl TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasetype TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasedescription TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseproductId TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasename TEXT DEFAULT NULL")
        }
    }

    @JvmField
    val migration5To6 = object : Migration(5, 6) {
        // Existing rows get NULL in all four new columns.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add the new 'state', 'offerToken', 'priceMicros', and 'currencyCode' columns to the 'StorableAdvertising' table
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasestate TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseofferToken TEXT DEFAULT NULL")
            // priceMicros is the only INTEGER among the columns added here; the other three are
            // TEXT.
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasepriceMicros INTEGER DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasecurrencyCode TEXT DEFAULT NULL")
        }
    }

    @JvmField
    val migration6To7 = object : Migration(6, 7) {
        // The copy in step 2 lists only the columns both tables share. The offerToken, price,
        // priceMicros and currencyCode values added in versions 5 and 6 have no place in the new
        // table and are dropped. The new inAppPurchaseoffers, errorCode and errorMessage columns
        // start as NULL. The order create, copy, drop, rename matters: the rename can only succeed
        // once the old table no longer holds the name.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Step 1: Create a new temporary table with the updated schema for StorableAdvertising
            database.execSQL("""
            CREATE TABLE StorableAdvertising_new (
                id TEXT PRIMARY KEY NOT NULL,
                type TEXT NOT NULL,
                contentType TEXT NOT NULL,
                duration INTEGER NOT NULL,
                campaignId TEXT,
                isOutdated INTEGER NOT NULL,
                sourcehigh TEXT,
                sourcemid TEXT,
                sourcelow TEXT,
                trackerimpression TEXT,
                trackerrewardClick TEXT,
                trackerrewardImpression TEXT,
                trackerskip TEXT,
                trackeradReward TEXT,
                trackervideoStart TEXT,
                trackervideo1stQuartile TEXT,
                trackervideoMidpoint TEXT,
                trackervideo3rdQuartile TEXT,
                trackervideoEnd TEXT,
                configcpi REAL,
                configaudioMuted INTEGER,
                configskipcountdown INTEGER,
                configskipdelay INTEGER,
                configpromptplayback INTEGER,
                configpromptdismiss INTEGER,
                auctionbidCpi REAL,
                auctionbidCpm INTEGER,
                auctionplatform TEXT,
                targetAppstoreId TEXT,
                targetAppiconUrl TEXT,
                targetAppstoreName TEXT,
                inAppPurchaseproductId TEXT DEFAULT NULL,
                inAppPurchasetype TEXT DEFAULT NULL,
                inAppPurchaseiconUrl TEXT DEFAULT NULL,
                inAppPurchasestate TEXT DEFAULT NULL,
                inAppPurchasename TEXT DEFAULT NULL,
                inAppPurchasedescription TEXT DEFAULT NULL,
                inAppPurchaseoffers TEXT DEFAULT NULL,
                inAppPurchaseerrorCode INTEGER DEFAULT NULL,
                inAppPurchaseerrorMessage TEXT DEFAULT NULL,
                assetisMissing INTEGER,
                assetcontentPath TEXT,
                assetassetPath TEXT)
        """)

            // Step 2: Copy data from the old table to the new table
            database.execSQL("""
            INSERT INTO StorableAdvertising_new (
                id,
                type,
                contentType,
                duration,
                campaignId,
                isOutdated,
                sourcehigh,
                sourcemid,
                sourcelow,
                trackerimpression,
                trackerrewardClick,
                trackerrewardImpression,
                trackerskip,
                trackeradReward,
                trackervideoStart,
                trackervideo1stQuartile,
                trackervideoMidpoint,
                trackervideo3rdQuartile,
                trackervideoEnd,
                configcpi,
                configaudioMuted,
                configskipcountdown,
                configskipdelay,
                configpromptplayback,
                configpromptdismiss,
                auctionbidCpi,
                auctionbidCpm,
                auctionplatform,
                targetAppstoreId,
                targetAppiconUrl,
                targetAppstoreName,
                inAppPurchaseproductId,
                inAppPurchasetype,
                inAppPurchaseiconUrl,
                inAppPurchasestate,
                inAppPurchasename,
                inAppPurchasedescription,
                assetisMissing,
                assetcontentPath,
                assetassetPath
            )
            SELECT 
                id,
                type,
                contentType,
                duration,
                campaignId,
                isOutdated,
                sourcehigh,
                sourcemid,
                sourcelow,
                trackerimpression,
                trackerrewardClick,
                trackerrewardImpression,
                trackerskip,
                trackeradReward,
                trackervideoStart,
                trackervideo1stQuartile,
                trackervideoMidpoint,
                trackervideo3rdQuartile,
                trackervideoEnd,
                configcpi,
                configaudioMuted,
                configskipcountdown,
                configskipdelay,
                configpromptplayback,
                configpromptdismiss,
                auctionbidCpi,
                auctionbidCpm,
                auctionplatform,
                targetAppstoreId,
                targetAppiconUrl,
                targetAppstoreName,
                inAppPurchaseproductId,
                inAppPurchasetype,
                inAppPurchaseiconUrl,
                inAppPurchasestate,
                inAppPurchasename,
                inAppPurchasedescription,
                assetisMissing,
                assetcontentPath,
                assetassetPath
            FROM StorableAdvertising
        """)

            // Step 3: Drop the old table
            database.execSQL("DROP TABLE StorableAdvertising")

            // Step 4: Rename the new table to the original table name
            database.execSQL("ALTER TABLE StorableAdvertising_new RENAME TO StorableAdvertising")

            // Step 5: Mark stored in-app purchases as not loaded
            database.execSQL("UPDATE StorableAdvertising SET inAppPurchasestate = 'NOT_LOADED' WHERE inAppPurchaseproductId IS NOT NULL")

            // Step 6: Clean out the StorableReward table and alter the schema
            database.execSQL("DELETE FROM StorableReward")

            // Step 7: Add the `adFlowSource` and `segmentControlState` columns to `StorableReward`
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN adFlowSource TEXT NOT NULL DEFAULT '{\"type\":\"automatic\"}'")
            // adFlowSource defaults to a JSON object whose type is automatic, and
            // segmentControlState defaults to NOT_NEEDED. Step 6 has already emptied
            // StorableReward, so these defaults fill no existing rows; they are there because
            // SQLite rejects a NOT NULL added column without one.
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN segmentControlState TEXT NOT NULL DEFAULT 'NOT_NEEDED'")
        }
    }

    @JvmField
    val migration7To8 = object : Migration(7, 8) {
        // StorableReward is rebuilt with the same ten columns copied across in the same order.
        // segmentControlState loses its NOT NULL and may hold NULL from now on. The defaults
        // attached by earlier ALTER statements are not redeclared, so later inserts must supply
        // adType, adFlowSource and both tracked flags themselves. Any other column the old table
        // held is not copied and disappears with the dropped table.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Create a new table for StorableReward
            database.execSQL("""
            CREATE TABLE StorableReward_new (
                id TEXT PRIMARY KEY NOT NULL,
                adType TEXT NOT NULL,
                claimed INTEGER NOT NULL,
                timestamp INTEGER NOT NULL,
                adFlowSource TEXT NOT NULL,
                segmentControlState TEXT,
                installClickSource TEXT,
                wasInstallOpportunityTracked INTEGER NOT NULL,
                wasInstallClickTracked INTEGER NOT NULL,
                advertising TEXT NOT NULL
            )
        """)
            // Copy data from the old table to the new table
            database.execSQL("""
            INSERT INTO StorableReward_new (
                id,
                adType,
                claimed,
                timestamp,
                adFlowSource,
                segmentControlState,
                installClickSource,
                wasInstallOpportunityTracked,
                wasInstallClickTracked,
                advertising
            )
            SELECT 
                id,
                adType,
                claimed,
                timestamp,
                adFlowSource,
                segmentControlState,
                installClickSource,
                wasInstallOpportunityTracked,
                wasInstallClickTracked,
                advertising
            FROM StorableReward
        """)
            // Drop the old table
            database.execSQL("DROP TABLE StorableReward")
            // Rename the new table to the original table name
            database.execSQL("ALTER TABLE StorableReward_new RENAME TO StorableReward")
        }
    }
}
