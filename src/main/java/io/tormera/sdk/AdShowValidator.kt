package io.tormera.sdk

internal object AdShowValidator {
    fun checkAdsEnabled(
        configProvider: ConfigReader,
        breathMonitor: BreathMonitor,
    ) {
        val isOnline = breathMonitor.connectivity.state.connected
        // A missing meta counts as allowed, so both checks pass until config is loaded.
        val isOfflineAllowed = configProvider.meta?.playbackOfflineEnabled ?: true

        if (!isOfflineAllowed && !isOnline) {
            throw ShowError(ShowError.Type.OFFLINE_ADS_DISABLED)
        }

        val isOnlineAllowed = configProvider.meta?.playbackOnlineEnabled ?: true

        if (!isOnlineAllowed && isOnline) {
            throw ShowError(ShowError.Type.ONLINE_ADS_DISABLED)
        }
    }

    // Returns the current selection, otherwise throws the error that best explains why no ad can be shown.
    fun selectAd(
        nonOutdatedAds: List<Advertising>,
        current: AdWrapper?,
        adFlowSource: AdFlowParams,
    ): AdWrapper = current ?: when {
        // Checks run from broadest to narrowest, and the first failing one decides the error
        // reported.
        nonOutdatedAds.isEmpty() -> throw ShowError(
            ShowError.Type.NO_AD_CACHED
        )

        nonOutdatedAds
            .none { it.asset is Advertising.AdvertisingAsset.AdvertisingAssetPath } -> throw ShowError(
            ShowError.Type.NO_AD_ASSETS_LOADED
        )

        nonOutdatedAds
            .none { it.inAppPurchase != null } -> throw ShowError(
            ShowError.Type.NO_AD_AVAILABLE,
            reasonCode = "no_install_ad_available"
        )

        else -> {
            // Never empty here, since the check above ensured at least one ad has an in-app
            // purchase.
            with(nonOutdatedAds.mapNotNull { it.inAppPurchase }) {
                val specificInAppPurchaseId =
                    (adFlowSource as? AdFlowParams.ManualFlowParams)?.productId

                // A requested product id that is absent entirely is reported before one that
                // exists but is not yet a loaded product.
                if (specificInAppPurchaseId != null && !any { it.productId == specificInAppPurchaseId }) {
                    throw ShowError(
                        ShowError.Type.NO_AD_AVAILABLE,
                        reasonCode = "specific_in_app_purchase_not_found"
                    )
                }

                if (specificInAppPurchaseId != null && !any { it.productId == specificInAppPurchaseId && it is Product.Loaded }) {
                    throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                        reasonCode = "specific_in_app_purchase_not_loaded"
                    )
                }

                when {
                    // Current is null here, so a loaded product means one exists but none
                    // was selected.
                    any { it is Product.Loaded } -> throw ShowError(
                        ShowError.Type.NO_AD_AVAILABLE,
                        reasonCode = "no_in_app_purchase_loaded_ad_picked"
                    )

                    all { it is Product.NotLoaded } -> throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                        reasonCode = "new_ads_not_yet_finished_loading"
                    )

                    // Only the first matching type in this order sets the reason, so a billing
                    // connection error wins over an internal error and missing product details.
                    any { it is Product.BillingConnectionError } -> throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                        reasonCode = "billing_connection_error"
                    )

                    any { it is Product.BillingInternalError } -> throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                        reasonCode = "billing_internal_error"
                    )

                    any { it is Product.MissingProductDetails } -> throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                        reasonCode = "product_data_for_type_missing"
                    )

                    else -> throw ShowError(
                        ShowError.Type.NO_AD_DATA_LOADED,
                    )
                }
            }
        }
    }
}
