package io.tormera.sdk

import android.app.Activity
import java.util.Date

/**
 * Subclasses supply launchAppStore. The tracked flags belong to each instance, so each instance
 * sends the opportunity and click events at most once, however often the hooks are called.
 */
abstract class MonetizationAction(val logger: Logger2, val repository: AdRepository2, val ad: Ad) : OnlineAppStoreHandler {

    /**
     * Set before any event is sent, so a repeated call returns early instead of sending the
     * impression again.
     */
    private var wasOnlineOpportunityTracked = false
    private var wasOnlineClickTracked = false

    /**
     * Tracks the "show_impression" analytic event and the impression event if they haven't been tracked yet.
     */
    override fun trackOnlineAppStoreOpportunity() {
        val impressionEvent = AdEvent.IMPRESSION

        logger.d("onlineAppStoreOpportunity - wasOnlineOpportunityTracked = $wasOnlineOpportunityTracked")
        if (wasOnlineOpportunityTracked) return

        wasOnlineOpportunityTracked = true

        val combinedAdIds = emptyList<String>()
        repository.flowStorage.trackEvent(
            eventMeta = if (combinedAdIds.isNotEmpty()) {
                AnalyticEventMeta(
                    lifecycle = "show_impression",
                    extraParameters = mapOf("event_object_ids" to combinedAdIds),
                    priority = EventPriority.MEDIUM
                )
            } else {
                AnalyticEventMeta("show_impression", priority = EventPriority.MEDIUM)
            },
            currentAd = ad
        )

        repository.eventService.show(eventName = impressionEvent, ad = ad)
    }

    /**
     * Tracks the "cr_click" analytic event and the reward click event if they haven't been
     * tracked yet. Then, launches the app store.
     *
     * @param activity The current activity.
     * @param action The current action.
     * @param showOptions Options to be used when showing the ad.
     * @param completion A function to be called when the ad result is available.
     */
    override fun handleOnlineAppStoreClick(
        activity: Activity,
        action: AdRequest.LegacyAction,
        showOptions: AdShowOptions?,
        completion: (AdResult) -> Unit
    ) {
        val clickEvent = AdEvent.REWARD_CLICK

        logger.d("onlineAppStore - wasOnlineClickTracked = $wasOnlineClickTracked")
        // The opportunity is built on every call, tracked or not, and is stamped with the current
        // time in epoch milliseconds.
        val adOpportunity = AdOpportunity(ad, false, Date().time, showOptions)
        if (!wasOnlineClickTracked) {
            wasOnlineClickTracked = true

            val combinedAdIds = emptyList<String>()
            repository.flowStorage.trackEvent(
                eventMeta = if (combinedAdIds.isNotEmpty()) {
                    AnalyticEventMeta(
                        lifecycle = "cr_click",
                        extraParameters = mapOf("event_object_ids" to combinedAdIds),
                        additionalEventProperties = mapOf("action" to action.actionName),
                        priority = EventPriority.MEDIUM
                    )
                } else {
                    AnalyticEventMeta(
                        lifecycle = "cr_click",
                        additionalEventProperties = mapOf("action" to action.actionName),
                        priority = EventPriority.MEDIUM
                    )
                },
                currentAd = ad,
                showOptions = showOptions
            )

            repository.eventService.show(eventName = clickEvent, ad = ad, showOptions = showOptions)
        }

        // Only the events are deduplicated. The store launch happens on every click, including
        // clicks after the first.
        launchAppStore(adOpportunity, activity, completion)
    }

    abstract fun launchAppStore(
        adOpportunity: AdOpportunity,
        activity: Activity,
        completion: (AdResult) -> Unit
    )
}
