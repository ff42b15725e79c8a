/*
 * Names each stored key-value slot. prefKey holds the slot's string name and storageClass the
 * class of the value paired with it. Both ad picker keys use UsageSet but differ in prefKey, so
 * the two are kept apart.
 */
package io.tormera.sdk;

public enum StorageKey {
    MANIFEST_STORAGE_KEY("ManifestStorage", ManifestConfig.class),
    COOKIE_STORAGE_KEY("CookieStorage", CookieStorageData.class),
    ADJUST_STORAGE_KEY("AdjStorage", CachedIdHolder.class),
    APPSFLYER_STORAGE_KEY("ApfStorage", AppsFlyerId.class),
    FULLSCREEN_AD_PICKER_STORAGE_KEY("AdPickerStorage", UsageSet.class),
    BANNER_AD_PICKER_STORAGE_KEY("BannerAdPickerStorage", UsageSet.class),
    USAGE_STAT_STORAGE_KEY("UsageStatStorage", UsageStat.class),
    BANNER_STORAGE_KEY("BannerStorage", BannerList.class),
    GENERAL_STORAGE_KEY("GeneralStorage", GeneralStorageData.class),
    PURCHASE_STORAGE_KEY("PurchaseStorage", PurchaseStorageData.class),
    USER_CONTEXT_STORAGE_KEY("UserContextStorage", UserContext.class);

    /**
     * Each constant's string is distinct, so no two slots share a name.
     */
    public final String prefKey;
    public final Class<?> storageClass;

    private StorageKey(String name, Class<?> storageClass) {
        this.prefKey = name;
        this.storageClass = storageClass;
    }
}
