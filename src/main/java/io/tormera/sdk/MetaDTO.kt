/*
 * Holds settings that Gson reads from a JSON object, each property bound to its snake_case key by
 * @SerializedName, with EventsPriority parsed from the nested events_priority object. Every
 * property is nullable, so each reader decides what null means; ReasonRuleBuilder, for one, treats
 * a null isEventDetailedReasonEnabled as enabled. Binding goes by the annotation string, so a
 * property can be renamed in Kotlin without touching the JSON, but editing a key string stops that
 * value from being read.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * A JSON null and a missing key both leave a property null, and the same holds for the ArrayList
 * properties and for eventsPriority, so an absent list is null rather than empty. Several
 * properties do not match their keys word for word, such as playbackSkipButtonRewardedDelaySeconds
 * for playback_skip_delay, adCompletionCloseButtonDelaySeconds for ad_completion_close_delay and
 * isTormeraControlledSegment for is_pg_controlled_segment, so search by the key string when
 * tracing a JSON value to its property. Properties ending in Seconds are plain Int values, and
 * nothing here converts their units.
 */
internal data class MetaDTO(
    @SerializedName("ttl")
    val ttl: Int?,

    @SerializedName("created_timestamp")
    val createdTimestamp: Long?,

    @SerializedName("app_id")
    val appId: String?,

    @SerializedName("app_store_id")
    val appStoreId: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("platform")
    val platform: String?,

    @SerializedName("bundle_id")
    val bundleId: String?,

    @SerializedName("publisher_id")
    val publisherId: String?,

    @SerializedName("publisher_name")
    val publisherName: String?,

    @SerializedName("user_agent")
    val userAgent: String?,

    @SerializedName("region")
    val region: String?,

    @SerializedName("test_mode_enabled")
    val testModeEnabled: Boolean?,

    @SerializedName("ad_auto_appsheet_enabled")
    val adAutoAppSheetEnabled: Boolean?,

    @SerializedName("is_fullscreen_cta_enabled")
    val isFullscreenCTAEnabled: Boolean?,

    @SerializedName("playback_mute_by_default_enabled")
    val playbackMuteByDefaultEnabled: Boolean?,

    @SerializedName("playback_skip_delay")
    val playbackSkipButtonRewardedDelaySeconds: Int?,

    @SerializedName("playback_skip_rewarded_loading_enabled")
    val playbackSkipRewardedLoadingEnabled: Boolean?,

    @SerializedName("playback_skip_interstitial_delay")
    val playbackSkipButtonInterstitialDelaySeconds: Int?,

    @SerializedName("playback_skip_interstitial_loading_enabled")
    val playbackSkipInterstitialLoadingEnabled: Boolean?,

    @SerializedName("playback_online_enabled")
    val playbackOnlineEnabled: Boolean?,

    @SerializedName("playback_offline_enabled")
    val playbackOfflineEnabled: Boolean?,

    @SerializedName("playback_close_after_purchase_enabled")
    val playbackCloseAfterPurchaseEnabled: Boolean?,

    @SerializedName("ad_completion_autoskip_interstitial_enabled")
    val adCompletionAutoSkipInterstitialEnabled: Boolean?,

    @SerializedName("ad_completion_automatic_appsheet_delay")
    val adCompletionAutomaticAppSheetDelaySeconds: Int?,

    @SerializedName("ad_completion_close_delay")
    val adCompletionCloseButtonDelaySeconds: Int?,

    @SerializedName("ad_completion_offline_close_delay")
    val adCompletionOfflineCloseButtonDelaySeconds: Int?,

    @SerializedName("claim_reward_combine_rewards_enabled")
    val claimRewardCombineRewardsEnabled: Boolean?,

    @SerializedName("claim_reward_storing_enabled")
    val claimRewardStoringEnabled: Boolean?,

    @SerializedName("offline_notification_autoclose_delay_seconds")
    val offlineNotificationAutoCloseDelaySeconds: Int?,

    @SerializedName("banner_ad_roller_timeout_seconds")
    val bannerAdRollerTimeoutSeconds: Int?,

    @SerializedName("is_event_detailed_reason_enabled")
    val isEventDetailedReasonEnabled: Boolean?,

    @SerializedName("give_offline_reward_for_app_force_close")
    val giveOfflineRewardForAppForceClose: Boolean?,

    @SerializedName("playback_unresponsive_timer_seconds")
    val playbackUnresponsiveTimerSeconds: Int?,

    @SerializedName("is_show_fail_for_missing_manual_product_enabled")
    val isShowFailForMissingManualProductEnabled: Boolean?,

    @SerializedName("external_analytics_events")
    val externalAnalyticsEvents: ArrayList<String>?,

    @SerializedName("is_external_analytics_enabled")
    val isExternalAnalyticsEnabled: Boolean?,

    @SerializedName("session_depth_events")
    val sessionDepthEvents: ArrayList<String>?,

    @SerializedName("session_depth_differentiators")
    val sessionDepthDifferentiators: ArrayList<String>?,

    @SerializedName("is_no_fill_handling_enabled")
    val isNoFillHandlingEnabled: Boolean?,

    @SerializedName("is_pg_controlled_segment")
    val isTormeraControlledSegment: Boolean?,

    @SerializedName("events_priority")
    val eventsPriority: EventsPriority?,

    @SerializedName("allowed_on_action_event_type")
    val allowedOnActionEventTypes: ArrayList<String>?,

    @SerializedName("user_context_refetch_enabled")
    val userContextRefetchEnabled: Boolean?,

    @SerializedName("user_context_refetch_throttle_delay")
    val userContextRefetchThrottleDelaySeconds: Int?
)

/**
 * Event names per priority; an event named in none keeps its own priority.
 */
internal data class EventsPriority(
    @SerializedName("highest")
    val highest: List<String>?,
    @SerializedName("medium")
    val medium: List<String>?,
    @SerializedName("lowest")
    val lowest: List<String>?,
    @SerializedName("ignore")
    val ignore: List<String>?,
)
