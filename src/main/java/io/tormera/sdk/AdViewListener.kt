package io.tormera.sdk

/**
 * Hears what happens to a banner created by [TormeraAds.createBanner].
 */
interface AdViewListener {
    fun onShowImpression(impressionId: String)

    fun onShowFailed(error: ShowError)
}
