package io.tormera.sdk

/**
 * Reads feature flags and thresholds from the cached meta config, falling
 * back to defaults when a value is missing.
 */
internal class ConfigReader(
    private val metaCache: MetaCache
) {
    /**
     * Null when nothing is cached; every getter below then returns its default.
     */
    internal fun get(): MetaDTO? = metaCache.get()
    internal val meta: MetaDTO?
        get() = get()

    internal fun isEnabled(): Boolean = get()?.adAutoAppSheetEnabled ?: false
    internal fun isMuted(): Boolean = get()?.adCompletionAutoSkipInterstitialEnabled ?: false
    internal fun retryLimit(): Int = get()?.bannerAdRollerTimeoutSeconds ?: 20
    /**
     * Unlike the other flags, this defaults to true when no config is cached.
     */
    internal fun isCloseable(): Boolean = get()?.claimRewardStoringEnabled ?: true
    internal fun startDelay(): Int = get()?.playbackSkipButtonInterstitialDelaySeconds ?: 5
    internal fun timeoutSeconds(): Int = get()?.playbackSkipButtonRewardedDelaySeconds ?: 30
    internal fun isBackgroundAllowed(): Boolean = get()?.playbackSkipInterstitialLoadingEnabled ?: false
    internal fun isOfflineAllowed(): Boolean = get()?.playbackSkipRewardedLoadingEnabled ?: false
}
