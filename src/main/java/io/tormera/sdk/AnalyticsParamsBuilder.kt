/*
 * Builds one flat string-to-string map of analytics parameters for an event, drawing on cached
 * client metadata, a cached token, network, battery, clock and billing sources, and the global
 * TormeraAds settings. The base keys are always present, and a missing cached value becomes an
 * empty string rather than dropping the key. The nullable arguments and sources each add their
 * keys only when non-null. Everything is written into one mutable map in sequence, so a later
 * write to an existing key replaces the earlier value.
 */
package io.tormera.sdk

import android.content.Context

internal class AnalyticsParamsBuilder(
    private val monotonicClock: TimeSyncSource,
    private val idProvider: SdkComponents,
    private val networkMonitor: NetworkMonitor,
    private val batteryMonitor: BatteryMonitor,
    private val metaCache: MetaCache,
    private val tokenCache: StringProvider,
    private val billingConfigCache: BillingConfigManager,
) {
    suspend fun buildParams(
        context: Context,
        adType: AdType?,
        advertising: Advertising?,
        eventObjectId: String?,
        flowParams: io.tormera.sdk.AdFlowParams?,
        segmentControlState: SegmentControlState?,
        connectionState: ConnectionState?,
        clickSource: AdFormat?,
        timestamp: String,
    ): Map<String, String> {
        val clientState = metaCache.get()
        val token = tokenCache.get()
        val isTestMode = clientState?.testModeEnabled ?: false
        // An explicit connectionState wins; otherwise a connected monitor gives ONLINE, which is
        // stored as "online". has_connection is read from the monitor separately, so passing
        // OFFLINE while connected yields source "offline" with has_connection "true".
        val offlineOrOnlineSegment =
            connectionState ?: if (networkMonitor.state.connected) ConnectionState.ONLINE else ConnectionState.OFFLINE
        val base = mutableMapOf(
            "timestamp" to timestamp,
            "has_connection" to networkMonitor.state.connected.toString(),
            "source" to offlineOrOnlineSegment.name.lowercase(),
            "is_test_mode" to isTestMode.toString(),
            "country" to (clientState?.region ?: ""),
            "app_id" to (clientState?.appId ?: ""),
            "bundle_id" to (clientState?.bundleId ?: ""),
            "app_name" to (clientState?.title ?: ""),
            "user_agent" to (clientState?.userAgent ?: ""),
            "publisher_id" to (clientState?.publisherId ?: ""),
            "manifest_timestamp" to (clientState?.createdTimestamp?.toString() ?: ""),
            "token" to (token ?: ""),
            "is_pg_controlled_segment" to (clientState?.isTormeraControlledSegment?.toString() ?: "")
        )
        // Screen parameters come after the base keys, so any key they share with the base replaces
        // it.
        base.putAll(DeviceMetrics.screenParams(context))
        base.putAll(
            mapOf(
                "sdk_version" to "5.4.1",
                "environment_type" to (TormeraAds.environmentType ?: ""),
                "tormera_enabled_value" to when (TormeraAds.isEnabled()) {
                    null -> "unset"
                    true -> "enabled"
                    false -> "disabled"
                }
            )
        )
        base += mapOf(
            "app_version" to (AppVersionCache.versionName ?: "")
        )
        base += mutableMapOf(
            "consent_do_not_sell" to TormeraAds.getSettings().privacy.doNotSell.toString(),
            "consent_has_user_consent" to TormeraAds.getSettings().privacy.hasUserConsent.toString()
        ).apply {
            // client_user_id is added only for a non-null, non-empty identifier; otherwise the key
            // is absent.
            TormeraAds.getSettings().sdk.userIdentifier
                .takeIf { !it.isNullOrEmpty() }
                ?.let { this["client_user_id"] = it }
        }
        // client_trusted_timestamp is omitted entirely when the clock returns null.
        monotonicClock.currentTimeMillis()?.let { ts ->
            base["client_trusted_timestamp"] = ts.toString()
        }
        // The ad keys exist only when advertising is given. segment_control_state is then empty
        // without a segmentControlState, and a segmentControlState is ignored without advertising.
        advertising?.let {
            base += mapOf(
                "ad_id" to it.id,
                "ad_format" to (it.type?.mediaType ?: ""),
                "campaign_id" to (it.campaignId ?: ""),
                "goal" to PurchaseTypes.getTypeName(it.getInAppPurchaseCode()),
                "product" to (it.inAppPurchase?.productId ?: ""),
                "segment_control_state" to (segmentControlState?.beautified() ?: "")
            )
        }
        adType?.let { base["ad_type"] = it.name.lowercase() }
        eventObjectId?.let { base["event_object_id"] = eventObjectId }
        // Flow parameters are written after the ad keys, so any entry with the same name overrides
        // them.
        flowParams?.let { base.putAll(it.toParams()) }
        clickSource?.let { base["ui_click_source"] = it.name.lowercase() }

        // Both battery keys are set together, or both are absent when no battery info is
        // available.
        batteryMonitor.batteryInfo?.let { battery ->
            base["battery_percentage"] = battery.percentage.toString()
            base["battery_charging"] = battery.charging.toString()
        }

        billingConfigCache.getConfig()?.let { config ->
            base["billing_country_code"] = config.countryCode
        }
        return base
    }
}
