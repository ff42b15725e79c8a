/*
 * Checks the storage the SDK builds through ServiceContainer: the ad and reward tables reached
 * from getDatabase, and the preference storage from ServiceContainer.storage. Before and after
 * each test the container's volatile statics are cleared, so every test gets new instances over
 * the Robolectric application's own files. The ad helper builds a fully filled Advertising with
 * ten distinct tracker lists and a loaded product, and assertSameAd compares a stored copy field
 * by field against it. One test writes a version-7 database by hand with raw SQL, then opens it
 * through the factory to check that the upgrade keeps its rows and fills new columns from their
 * defaults.
 */
package io.tormera.sdk

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

/** Storage as ServiceContainer builds it: the Room database (schema 8), rewards and preferences. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val logger = Logger("StorageTest")

    /** ServiceContainer keeps its services for the whole process; each test starts and ends without them. */
    @Before @After
    fun freshServices() {
        // The null receiver in set(null, null) addresses static fields. Running this both before
        // and after each test keeps a service built in one test from reaching the next.
        ServiceContainer::class.java.declaredFields.filter { Modifier.isVolatile(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
    }

    private val trackers = (0..9).map { listOf("https://trk.invalid/$it") }
    /**
     * One offer with one price, shared by every ad built here; a stored product's offers must come
     * back equal to this list.
     */
    private val offers = listOf(InAppPurchaseOfferDetails("offer-token", null, null, listOf(PriceOffer("1 EUR", 1_000_000, "EUR"))))

    /**
     * The id also names the asset path, so "ad-1" gives "ad-1/video.mp4". outdated sets the flag
     * that sorts an ad into active or expired.
     */
    private fun ad(id: String, outdated: Boolean = false) = Advertising(
        id, Advertising.AdvertisingType.VAST, "video/mp4", 30, AdvertisingSource("h", "m", "l"),
        AdTrackerUrls(trackers[0], trackers[1], trackers[2], trackers[3], trackers[4], trackers[5], trackers[6], trackers[7], trackers[8], trackers[9]),
        Metrics(0.5, Metrics.Skip(5, 10), null, true), AdAuction(1.5, 20, "platform"),
        AppIdentity("com.example.game", "https://img.invalid/icon.png", "Game"),
        Product.Loaded("gems", ProductType.CONSUMABLE, "https://img.invalid/gems.png", "Gems", "100 gems", offers),
        "campaign", outdated, Advertising.AdvertisingAsset.AdvertisingAssetPath("$id/video.mp4"),
    )

    private fun assertSameAd(expected: Advertising, actual: Advertising) {
        // Packing the fields into one list makes a single failure message show every field that
        // differs.
        assertEquals(listOf(expected.id, expected.source, expected.tracker, expected.config, expected.auction, expected.targetApp, expected.assetPath),
            listOf(actual.id, actual.source, actual.tracker, actual.config, actual.auction, actual.targetApp, actual.assetPath))
        // The cast also asserts that the product comes back as Product.Loaded: any other subtype
        // throws here.
        val product = actual.inAppPurchase as Product.Loaded
        // The product is compared by these fields only; its icon URL is left out.
        assertEquals(listOf("gems", ProductType.CONSUMABLE, "Gems", "100 gems", offers),
            listOf(product.productId, product.type, product.name, product.subtitle, product.offers))
    }

    @Test
    fun newDatabaseStoresAndReturnsAnAd() = runBlocking {
        val repository = ServiceContainer.serviceFactory.getDatabase(context)
        val ad = ad("ad-1")
        repository.getSegments().insertSegments(listOf(ad))
        repository.getSegments().reloadSegments() // reloads the cache from the database
        // single() fails on zero or on several pending ads, so this also proves the insert wrote
        // exactly one row.
        val stored = repository.getSegments().pendingSegments.single()
        // After the reload the cached ad is read from the database, so it must be a new instance
        // that is equal in content.
        assertNotSame(ad, stored)
        assertSameAd(ad, stored)
        // A database created from scratch must already be at version 8.
        assertEquals(8, repository.database().openHelper.readableDatabase.version)

        repository.getSegments().removeSegments(listOf(stored))
        // Removal must clear the cache right away, and after the reload it must be gone from the
        // table too.
        assertTrue(repository.getSegments().pendingSegments.isEmpty())
        repository.getSegments().reloadSegments()
        assertTrue(repository.getSegments().pendingSegments.isEmpty())
    }

    @Test
    fun activeAdsAreTheCurrentOnesAndExpiredOnesTheOutdated() = runBlocking {
        val segments = ServiceContainer.serviceFactory.getDatabase(context).getSegments()
        segments.insertSegments(listOf(ad("current"), ad("old", outdated = true)))
        // "current" has isOutdated false and "old" has true; each list holding one id shows that
        // neither ad lands in both.
        assertEquals(listOf("current"), segments.activeSegments.map { it.id })
        assertEquals(listOf("old"), segments.expiredSegments.map { it.id })
    }

    @Test
    fun version7DatabaseUpgradesAndKeepsItsRows() = runBlocking {
        // Removes any file left behind so openOrCreateDatabase starts empty. The upgrade is
        // exercised only if the factory opens this same name.
        context.deleteDatabase("tormera")
        // In a new Robolectric application the databases directory may not exist yet, and opening
        // the file needs it.
        val file = context.getDatabasePath("tormera").apply { parentFile!!.mkdirs() }
        // use() closes this connection before the factory opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V7_TABLES.forEach(db::execSQL)
            db.insert("StorableAdvertising", null, ContentValues().apply {
                // Column names join a prefix and a field name, e.g. sourcehigh or assetassetPath,
                // exactly as V7_TABLES declares them.
                listOf("id" to "ad-7", "type" to "video", "contentType" to "video/mp4", "campaignId" to "campaign",
                    "sourcehigh" to "h", "sourcemid" to "m", "sourcelow" to "l", "auctionplatform" to "platform",
                    "targetAppstoreId" to "com.example.game", "targetAppiconUrl" to "https://img.invalid/icon.png",
                    "targetAppstoreName" to "Game", "assetassetPath" to "ad-7/video.mp4",
                ).forEach { (column, value) -> put(column, value) }
                listOf("videoStart", "video1stQuartile", "videoMidpoint", "video3rdQuartile", "videoEnd", "impression",
                    "skip", "rewardImpression", "adReward", "rewardClick")
                    .forEachIndexed { i, event -> put("tracker$event", ServiceContainer.gson.toJson(trackers[i])) }
                // These values mirror ad(): duration 30, cpi 0.5, skip 5 and 10, audio muted
                // stored as 1 for true.
                put("duration", 30); put("isOutdated", 0); put("configcpi", 0.5); put("configaudioMuted", 1)
                // Bid CPI 1.5 and CPM 20 match AdAuction(1.5, 20, ...) in ad().
                put("configskipcountdown", 5); put("configskipdelay", 10); put("auctionbidCpi", 1.5); put("auctionbidCpm", 20)
                put("assetisMissing", 0)
            })
            // Only the columns without a default are written. adType, the two install flags and
            // adFlowSource come from the V7_TABLES defaults ('REWARDED', 1, 0, automatic), which
            // the reward assertions below expect as REWARDED, true, false and AutomaticFlowParams.
            db.insert("StorableReward", null, ContentValues().apply {
                put("id", "reward-7"); put("claimed", 0); put("timestamp", 7L); put("segmentControlState", "APPLIED")
                // The advertising column holds the whole ad as JSON from AdapterGsonProvider's
                // Gson, and assertSameAd later reads it back.
                put("advertising", AdapterGsonProvider().gson.toJson(ad("ad-7")))
            })
            // Setting user_version to 7 makes the factory's next open an upgrade from 7 rather
            // than the creation of a new database.
            db.version = 7
        }

        val repository = ServiceContainer.serviceFactory.getDatabase(context)
        // Fills the cache from the upgraded table; without the reload pendingSegments would not
        // reflect the hand-written row.
        repository.getSegments().reloadSegments()
        val stored = repository.getSegments().pendingSegments.single()
        assertEquals(listOf("ad-7", ad("ad-7").tracker, ad("ad-7").targetApp, "ad-7/video.mp4"),
            listOf(stored.id, stored.tracker, stored.targetApp, stored.assetPath))
        // single() proves the upgrade neither dropped nor duplicated the reward row.
        val reward = repository.getState().loadAllEntries().single()
        assertEquals(listOf("reward-7", AdType.REWARDED, false, SegmentControlState.APPLIED, true, false),
            listOf(reward.id, reward.adType, reward.claimed, reward.segmentControlState, reward.wasInstallOpportunityTracked, reward.wasInstallClickTracked))
        assertTrue(reward.adFlowSource is AdFlowParams.AutomaticFlowParams)
        assertSameAd(ad("ad-7"), reward.advertising)
        // After the upgrade the file must report version 8.
        assertEquals(8, repository.database().openHelper.readableDatabase.version)
    }

    @Test
    fun rewardsRoundTrip() = runBlocking {
        val repository = ServiceContainer.serviceFactory.getDatabase(context)
        val files = AppFileStorage(context, logger)
        // The manager and its dependencies are wired by hand from services ServiceContainer
        // provides, so rewards are read and written through the same repository the factory
        // returned.
        val preloader = AppSheetPreloader(ServiceContainer.connectionManager(context), ServiceContainer.configProvider(context), context, logger, Dispatchers.IO, Dispatchers.Main)
        val cacheManager = AdCacheManager(AssetStore(files, logger), FileImageLoader(files, logger), repository.getSegments(), repository.getState(), preloader, logger)
        val rewards = RewardsManager(repository, cacheManager, logger, Dispatchers.IO)
        // Positional arguments, in the order the assertion below reads them back: id, adType,
        // claimed false, timestamp 1, advertising, manual flow for "gems", NOT_READY, ENDSCREEN as
        // click source, opportunity tracked true, click tracked false.
        val reward = Reward("reward-1", AdType.REWARDED, false, 1L, ad("ad-1"), AdFlowParams.ManualFlowParams("gems"),
            SegmentControlState.NOT_READY, AdFormat.ENDSCREEN, true, false)

        rewards.saveReward(reward)
        val stored = rewards.getRewards().single()
        assertEquals(listOf("reward-1", AdType.REWARDED, false, 1L, SegmentControlState.NOT_READY, AdFormat.ENDSCREEN, true, false, "gems"),
            listOf(stored.id, stored.adType, stored.claimed, stored.timestamp, stored.segmentControlState, stored.clickSource,
                stored.wasInstallOpportunityTracked, stored.wasInstallClickTracked, (stored.adFlowSource as AdFlowParams.ManualFlowParams).productId))
        assertSameAd(reward.advertising, stored.advertising)

        // After the claim the reward still comes back from getRewards, now claimed, but no longer
        // from queryEntries(false).
        rewards.claimRewards(listOf(stored))
        assertTrue(rewards.getRewards().single().claimed)
        assertTrue(repository.getState().queryEntries(false).isEmpty())
        // Removal deletes the row outright, so getRewards ends empty.
        rewards.removeReward(stored)
        assertTrue(rewards.getRewards().isEmpty())
    }

    @Test
    fun preferenceStorageKeepsAndMigratesValues() {
        val prefs = context.getSharedPreferences("Tormera", Context.MODE_PRIVATE)
        // Seeds the preferences before storage is built: a live GeneralStorage and the old
        // UsageStats key. commit() writes synchronously, so both are stored when storage reads
        // them.
        prefs.edit().putString("GeneralStorage", """{"is_install_referrer_tracked":true}""")
            .putString("UsageStats", """{"a":3,"c":2}""").commit()
        // Built only after the seed, so the test sees what storage does with these keys on its
        // first build.
        val storage = ServiceContainer.storage(context)

        // the old key moves into UsageStatStorage; the live GeneralStorage stays
        assertEquals(listOf(3, 2), storage.usageStat!!.run { listOf(initializeAttempt, showRewardedAttempt) })
        // Exactly these two keys remain, so the old UsageStats key was removed after its values
        // moved.
        assertEquals(setOf("GeneralStorage", "UsageStatStorage"), prefs.all.keys)
        assertTrue(storage.generalStorage.isInstallReferrerTracked)

        // Each value is written and then read back from the same storage instance.
        storage.setUserContext(UserContext(mapOf("level" to "7")))
        storage.set(StorageKey.COOKIE_STORAGE_KEY, CookieStorageData("user-1"))
        storage.updateBanner("banner-1", true)
        assertEquals(UserContext(mapOf("level" to "7")), storage.userContext)
        assertEquals(CookieStorageData("user-1"), storage.get<CookieStorageData>(StorageKey.COOKIE_STORAGE_KEY))
        assertTrue(storage.hasBanner("banner-1"))
    }

    /**
     * Raw DDL for the version-7 schema. Its DEFAULT clauses supply the reward values that the
     * upgrade test asserts.
     */
    private companion object {
        /** The tables at version 7, as Migrations leaves them (StorableAdvertising from migration6To7). */
        val V7_TABLES = listOf(
            "CREATE TABLE StorableAdvertising (id TEXT PRIMARY KEY NOT NULL, type TEXT NOT NULL, contentType TEXT NOT NULL, duration INTEGER NOT NULL, campaignId TEXT, isOutdated INTEGER NOT NULL, sourcehigh TEXT, sourcemid TEXT, sourcelow TEXT, trackerimpression TEXT, trackerrewardClick TEXT, trackerrewardImpression TEXT, trackerskip TEXT, trackeradReward TEXT, trackervideoStart TEXT, trackervideo1stQuartile TEXT, trackervideoMidpoint TEXT, trackervideo3rdQuartile TEXT, trackervideoEnd TEXT, configcpi REAL, configaudioMuted INTEGER, configskipcountdown INTEGER, configskipdelay INTEGER, configpromptplayback INTEGER, configpromptdismiss INTEGER, auctionbidCpi REAL, auctionbidCpm INTEGER, auctionplatform TEXT, targetAppstoreId TEXT, targetAppiconUrl TEXT, targetAppstoreName TEXT, inAppPurchaseproductId TEXT DEFAULT NULL, inAppPurchasetype TEXT DEFAULT NULL, inAppPurchaseiconUrl TEXT DEFAULT NULL, inAppPurchasestate TEXT DEFAULT NULL, inAppPurchasename TEXT DEFAULT NULL, inAppPurchasedescription TEXT DEFAULT NULL, inAppPurchaseoffers TEXT DEFAULT NULL, inAppPurchaseerrorCode INTEGER DEFAULT NULL, inAppPurchaseerrorMessage TEXT DEFAULT NULL, assetisMissing INTEGER, assetcontentPath TEXT, assetassetPath TEXT)",
            "CREATE TABLE StorableReward (id TEXT PRIMARY KEY NOT NULL, claimed INTEGER NOT NULL, timestamp INTEGER NOT NULL, advertising TEXT NOT NULL, adType TEXT NOT NULL DEFAULT 'REWARDED', installClickSource TEXT DEFAULT NULL, wasInstallOpportunityTracked INTEGER NOT NULL DEFAULT 1, wasInstallClickTracked INTEGER NOT NULL DEFAULT 0, adFlowSource TEXT NOT NULL DEFAULT '{\"type\":\"automatic\"}', segmentControlState TEXT NOT NULL DEFAULT 'NOT_NEEDED')",
            "CREATE TABLE StorableAdvertisingEvent (id TEXT PRIMARY KEY NOT NULL, adId TEXT, timestamp INTEGER NOT NULL, eventType TEXT, tracker TEXT, payload TEXT, sessionId TEXT, cookieId TEXT)",
            "CREATE TABLE StorableAnalyticEvent (id TEXT PRIMARY KEY NOT NULL, eventName TEXT NOT NULL, timestamp INTEGER NOT NULL, sessionId TEXT NOT NULL, cookieId TEXT, params TEXT NOT NULL, priority TEXT NOT NULL DEFAULT 'MEDIUM')",
        )
    }
}
