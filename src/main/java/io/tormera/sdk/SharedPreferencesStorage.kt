/*
 * Persists SDK state in SharedPreferences: it writes each value under its StorageKey through
 * SharedPrefsWriter and reads it back by parsing the stored string with Gson. The getters for
 * general, purchase, user-context and usage data return empty defaults when nothing is stored,
 * while the manifest and usage stat stay nullable. Every read first runs a migration pass that
 * moves values stored under unrecognised preference keys onto known keys, so a read may also write
 * and delete entries.
 */
package io.tormera.sdk

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import java.util.Date

internal class SharedPreferencesStorage(private val preferences: SharedPreferences, private val logger: Logger) : LocalStorage {
    override val manifest: ManifestConfig?
        get() = getValue<ManifestConfig>(StorageKey.MANIFEST_STORAGE_KEY)
    override val generalStorage: GeneralStorageData
        get() = getValue<GeneralStorageData>(StorageKey.GENERAL_STORAGE_KEY) ?: GeneralStorageData()
    override fun getPurchase(): PurchaseStorageData =
        getValue<PurchaseStorageData>(StorageKey.PURCHASE_STORAGE_KEY) ?: PurchaseStorageData()
    override val userContext: UserContext
        get() = getValue<UserContext>(StorageKey.USER_CONTEXT_STORAGE_KEY) ?: UserContext(LinkedHashMap())
    override val usageStat: UsageStat?
        get() = getValue<UsageStat>(StorageKey.USAGE_STAT_STORAGE_KEY)

    override fun getUsage(type: AdPickerType): UsageSet {
        // Each picker type has its own storage key, and a missing entry yields an empty set.
        return getValue<UsageSet>(type.storageKey) ?: UsageSet(LinkedHashSet())
    }

    override fun saveUsage(type: AdPickerType, usage: UsageSet) {
        putValue(type.storageKey, usage)
    }

    override fun setUsageStat(usageStat: UsageStat) {
        putValue(StorageKey.USAGE_STAT_STORAGE_KEY, usageStat)
    }

    override fun setGeneralStorage(generalStorageData: GeneralStorageData) {
        putValue(StorageKey.GENERAL_STORAGE_KEY, generalStorageData)
    }

    override fun clearBanners() {
        // Stores an empty list instead of removing the key, so the key stays present.
        putValue(StorageKey.BANNER_STORAGE_KEY, BannerList(ArrayList()))
    }

    override fun updateBanner(bannerId: String, enabled: Boolean) {
        val bannerList = getValue<BannerList>(StorageKey.BANNER_STORAGE_KEY)?.bannerIds ?: mutableListOf()

        // Enabling appends with no duplicate check, and disabling removes only the first match, so
        // an id added twice needs two disables.
        if (enabled) {
            bannerList.add(bannerId)
        } else {
            bannerList.remove(bannerId)
        }

        putValue(StorageKey.BANNER_STORAGE_KEY, BannerList(bannerList))
    }

    override fun setUserContext(userContext: UserContext) {
        putValue(StorageKey.USER_CONTEXT_STORAGE_KEY, userContext)
    }

    override fun setPurchase(purchaseStorageData: PurchaseStorageData) {
        putValue(StorageKey.PURCHASE_STORAGE_KEY, purchaseStorageData)
    }

    override fun setManifest(manifest: ManifestDTO) {
        val ttl = manifest.meta.ttl ?: 3600
        // The expiry is now plus ttl seconds, with 3600 as the default; for example, ttl 600 at
        // time T stores T + 600000 ms.
        val manifestConfig = ManifestConfig(Date(Date().time + ttl * 1000), manifest)
        putValue(StorageKey.MANIFEST_STORAGE_KEY, manifestConfig)
    }

    override fun hasBanner(bannerId: String): Boolean {
        return super.hasBanner(bannerId)
    }

    override fun <T> putValue(key: StorageKey, value: T) {
        SharedPrefsWriter.write(preferences, key, value)
    }

    override fun <T> getValue(key: StorageKey): T? {
        val allKeys = preferences.all.keys.toList()
        val oldKeys = StorageKey.values().map { it.prefKey }
        // Any preference key that matches no StorageKey's prefKey triggers the migration pass
        // below.
        val diffKeys = allKeys.filter { !oldKeys.contains(it) }

        if (diffKeys.isNotEmpty()) {
            logger.d("doing migration for $diffKeys")

            // Only these five keys can receive migrated values.
            val keysForMigration = listOf(
                    StorageKey.USAGE_STAT_STORAGE_KEY,
                    StorageKey.FULLSCREEN_AD_PICKER_STORAGE_KEY,
                    StorageKey.BANNER_AD_PICKER_STORAGE_KEY,
                    StorageKey.MANIFEST_STORAGE_KEY,
                    StorageKey.COOKIE_STORAGE_KEY
            )

            for (targetKey in keysForMigration) {
                // Re-read on each round because a successful migration adds one key and removes
                // another.
                val allKeysMigration = preferences.all.keys.toList()
                logger.d("SharedPreferencesStorage", "migrateKeys - allKeys = $allKeysMigration")

                // A target key that already holds a value is left alone.
                if (allKeysMigration.contains(targetKey.prefKey)) {
                    continue
                }

                val difference = allKeysMigration.filter { !oldKeys.contains(it) }

                // Stops once no unknown keys remain.
                if (difference.isEmpty()) {
                    break
                }

                // Tries each unknown key against the target's storage class, moves the first one
                // that parses to non-null and removes the old key; keys that fail to parse remain
                // and are tried against later targets.
                for (unknownKey in difference) {
                    val storageClass = targetKey.storageClass
                    var storageObject: Any? = storageClass

                    try {
                        storageObject = ServiceContainer.gson.fromJson(preferences.getString(unknownKey, null), storageClass)
                    } catch (e: ClassCastException) {
                        storageObject = null
                        logger.e("migrateKeys - deserialize - $unknownKey [${storageClass.simpleName}] get class cast exception: ${e.message}")
                    } catch (e: JsonSyntaxException) {
                        storageObject = null
                        logger.e("migrateKeys - deserialize - $unknownKey [${storageClass.simpleName}]  get json syntax exception: ${e.message}")
                    }

                    if (storageObject != null) {
                        SharedPrefsWriter.write(preferences, targetKey, storageObject)

                        preferences.edit().remove(unknownKey).apply()

                        break
                    }
                }
            }
        }

        // The final read gives null for a missing key, a non-string value or malformed JSON, so
        // callers see null in all three cases.
        val storageClass = key.storageClass

        var storageObject: Any?

        try {
            storageObject = ServiceContainer.gson.fromJson(preferences.getString(key.prefKey, null), storageClass)
        } catch (e: ClassCastException) {
            storageObject = null
            logger.d("SharedPreferencesStorage")
        } catch (e: JsonSyntaxException) {
            storageObject = null
            logger.d("SharedPreferencesStorage")
        }

        // The cast is unchecked because T is erased, so a storageClass that does not match T fails
        // only where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return storageObject as T?
    }
}
