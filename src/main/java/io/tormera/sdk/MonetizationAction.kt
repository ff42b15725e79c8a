package io.tormera.sdk

import android.app.Activity
import java.util.Date

/**
 * Subclasses supply launchAppStore. The tracked flags belong to each instance, so each instance
 * sends the opportunity and click events at most once, however often the hooks are called.
 */
internal abstract class MonetizationAction(val logger: Logger, val repository: AdRepository, val ad: Ad) : OnlineAppStoreHandler {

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
        repository.getDataSource().trackEvent(
            if (combinedAdIds.isNotEmpty()) {
                AnalyticEventMeta(
                    name = "show_impression",
                    stringListPayload = mapOf("event_object_ids" to combinedAdIds),
                    priority = Priority.MEDIUM
                )
            } else {
                AnalyticEventMeta("show_impression", priority = Priority.MEDIUM)
            },
            ad
        )

        repository.getEvents().recordAdEvent(impressionEvent, ad, null, null)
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
        action: AdAction,
        showOptions: AdFormat?,
        completion: (AdResult) -> Unit
    ) {
        val clickEvent = AdEvent.REWARD_CLICK

        logger.d("onlineAppStore - wasOnlineClickTracked = $wasOnlineClickTracked")
        // The opportunity is built on every call, tracked or not, and is stamped with the current
        // time in epoch milliseconds.
        val adOpportunity = Reward(ad, false, Date().time, showOptions)
        if (!wasOnlineClickTracked) {
            wasOnlineClickTracked = true

            val combinedAdIds = emptyList<String>()
            repository.getDataSource().trackEvent(
                if (combinedAdIds.isNotEmpty()) {
                    AnalyticEventMeta(
                        name = "cr_click",
                        stringListPayload = mapOf("event_object_ids" to combinedAdIds),
                        payload = mapOf("action" to action.actionName),
                        priority = Priority.MEDIUM
                    )
                } else {
                    AnalyticEventMeta(
                        name = "cr_click",
                        payload = mapOf("action" to action.actionName),
                        priority = Priority.MEDIUM
                    )
                },
                ad,
                null,
                showOptions
            )

            repository.getEvents().recordAdEvent(clickEvent, ad, null, showOptions)
        }

        // Only the events are deduplicated. The store launch happens on every click, including
        // clicks after the first.
        launchAppStore(adOpportunity, activity, completion)
    }

    abstract fun launchAppStore(
        adOpportunity: Reward,
        activity: Activity,
        completion: (AdResult) -> Unit
    )
}
