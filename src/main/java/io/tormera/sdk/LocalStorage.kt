package io.tormera.sdk

/**
 * The SDK's stored state in the preferences file "Tormera" (SharedPreferencesStorage). It is handed
 * out under each of the storage interfaces its consumers declare; the defaults below answer those
 * interfaces' names with the members of this one.
 */
internal interface LocalStorage : KeyValueStorage, PurchaseHolder, UsageStatProvider, SettingsProvider, AdPickerStore {
    val manifest: ManifestConfig?
    val generalStorage: GeneralStorageData
    val userContext: UserContext
    val usageStat: UsageStat?

    fun getUsage(type: AdPickerType): UsageSet

    fun saveUsage(type: AdPickerType, usage: UsageSet)

    fun setUsageStat(usageStat: UsageStat)

    fun setGeneralStorage(generalStorageData: GeneralStorageData)

    fun clearBanners()

    fun updateBanner(bannerId: String, enabled: Boolean)

    fun setUserContext(userContext: UserContext)

    fun setManifest(manifest: ManifestDTO)

    fun hasBanner(bannerId: String): Boolean =
        getValue<BannerList>(StorageKey.BANNER_STORAGE_KEY)?.bannerIds?.contains(bannerId) ?: false

    fun <T> putValue(key: StorageKey, value: T)

    fun <T> getValue(key: StorageKey): T?

    override fun <T> get(key: StorageKey): T? = getValue(key)

    override fun <T> set(key: StorageKey, value: T) = putValue(key, value)

    override fun loadUsageStat(): UsageStat? = usageStat

    override fun saveUsageStat(usageStat: UsageStat) = setUsageStat(usageStat)

    override fun loadData(): GeneralStorageData = generalStorage

    override fun saveData(data: GeneralStorageData) = setGeneralStorage(data)

    override fun getAdPicker(adPickerType: AdPickerType): UsageSet = getUsage(adPickerType)

    override fun setAdPicker(adPickerType: AdPickerType, usageSet: UsageSet) = saveUsage(adPickerType, usageSet)
}
