/*
 * Gives typed access to the cached meta config; every accessor reads the cache again on each call,
 * so it sees the current cached value.
 */
package io.tormera.sdk

/**
 * Reads feature flags and thresholds from the cached meta config, falling
 * back to defaults when a value is missing.
 */
internal class ConfigReader(
    private val metaCache: MetaCache
) {
    /**
     * A null here makes every accessor below return its default; meta is just another way to make
     * this call.
     */
    internal fun get(): MetaDTO? = metaCache.get()
    internal val meta: MetaDTO?
        get() = get()

    internal fun isAdAutoAppSheetEnabled(): Boolean = get()?.adAutoAppSheetEnabled ?: false
    internal fun isAdCompletionAutoSkipInterstitialEnabled(): Boolean = get()?.adCompletionAutoSkipInterstitialEnabled ?: false
    internal fun bannerAdRollerTimeoutSeconds(): Int = get()?.bannerAdRollerTimeoutSeconds ?: 20
    /**
     * This flag defaults to true when the config or field is missing; the others default to false
     * or a number.
     */
    internal fun isClaimRewardStoringEnabled(): Boolean = get()?.claimRewardStoringEnabled ?: true
    internal fun playbackSkipButtonInterstitialDelaySeconds(): Int = get()?.playbackSkipButtonInterstitialDelaySeconds ?: 5
    internal fun playbackSkipButtonRewardedDelaySeconds(): Int = get()?.playbackSkipButtonRewardedDelaySeconds ?: 30
    internal fun isPlaybackSkipInterstitialLoadingEnabled(): Boolean = get()?.playbackSkipInterstitialLoadingEnabled ?: false
    internal fun isPlaybackSkipRewardedLoadingEnabled(): Boolean = get()?.playbackSkipRewardedLoadingEnabled ?: false
}
