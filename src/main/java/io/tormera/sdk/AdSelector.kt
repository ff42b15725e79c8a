/*
 * Chooses one playable ad for a picker type. Ads whose in-app purchase is not Product.Loaded are
 * dropped, and the rest get a VAST or MRAID player built from the factory base URL and asset path;
 * ads without a player are discarded. A manual flow with a product id must match that product.
 * Otherwise the highest-cpi ad not yet shown is taken from a usage set that is loaded from storage
 * at construction, updated on each pick and saved back.
 */
package io.tormera.sdk

import io.tormera.sdk.Advertising.AdvertisingType
import kotlinx.coroutines.Dispatchers

internal class AdSelector(
    private val type: AdPickerType,
    private val configProvider: ConfigReader,
    private val storage: LocalStorage,
    private val factory: AdPlayerFactory,
    private val logger: Logger
) {

    /**
     * Shared across calls on this instance; its ids grow with each pick until every player has
     * been used.
     */
    private val selectedAdIds = storage.getUsage(type)

    fun selectAdPlayer(ads: List<Advertising>, adFlowSource: AdFlowParams): AdWrapper? {
        val adPlayers = filterPlayable(ads)
            .let { createAdPlayers(it) }

        logger.d(adPlayers.joinToString { it.ad.id })

        try {
            val selected = findMatchingPlayer(adFlowSource, adPlayers)
            if (selected != null) return selected
        } catch (e: AdPlayerException) {
            return null
        }

        logger.d("selectFromPlayers - adPlayers = ${adPlayers.size}")
        // Example: A has cpi 2 and B has cpi 5, and B was already used, so A is picked. If both
        // were used, the set is cleared and B wins. With no players the result is null, but usage
        // is still saved.
        val selected = adPlayers.filterNot { it.ad.id in selectedAdIds.ids }
            .ifEmpty {
                logger.d("selectFromPlayers - reset selected")
                selectedAdIds.ids.clear()
                adPlayers
            }
            .maxByOrNull { it.ad.config.cpi }

        selected?.ad?.id?.let {
            logger.d("updateSelected - picked $it")
            selectedAdIds.ids.add(it)
        }
        storage.saveUsage(type, selectedAdIds)

        return selected
    }

    // Remove ads with unsupported type of the IAP
    private fun filterPlayable(ads: List<Advertising>): List<Advertising> =
        ads.filter {
            // Only ads without an IAP or with a loaded product remain playable.
            it.inAppPurchase == null
                    || it.inAppPurchase is Product.Loaded
        }

    private fun findMatchingPlayer(
        flow: AdFlowParams,
        players: List<AdWrapper>
    ): AdWrapper? {
        val productId = (flow as? AdFlowParams.ManualFlowParams)?.productId ?: return null

        val player = players.firstOrNull { it.ad.inAppPurchase?.productId == productId }
        if (player != null) {
            logger.d("player is available for productId")
            return player
        }

        // A missing config or flag counts as true, so the default is to fail.
        val showFailForMissingManualProduct =
            configProvider.get()?.isShowFailForMissingManualProductEnabled ?: true
        if (showFailForMissingManualProduct) {
            logger.d("error: showFailForMissingManualProduct")
            throw AdPlayerException()
        }

        logger.d("player is not available for productId")
        return null
    }

    private fun createAdPlayers(ads: List<Advertising>) = ads.map { ad ->
        val player = when {
            // Ads lacking a type or asset path get no player and are dropped below.
            ad.type == null || ad.assetPath == null -> null

            else -> {
                val assetUrl = "${factory.baseUrl}/${ad.assetPath}"

                when (ad.type) {
                    AdvertisingType.VAST -> MediaPlayerController(
                        assetUrl,
                        Logger(logTag(MediaPlayerController::class.java)),
                        Dispatchers.Main
                    )

                    AdvertisingType.MRAID -> WebViewAd(
                        assetUrl,
                        Logger(logTag(WebViewAd::class.java))
                    )
                }
            }
        }

        AdWrapper(ad, player)
    }.filterNot { it.player == null }

    class AdPlayerException : Exception()
}
