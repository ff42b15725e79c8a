/*
 * Shows the app store chaser and then reports impressions tagged OFFLINE for the newest untracked
 * opportunity. If there is no activity, it marks the chaser inactive and does nothing else. The
 * isReady flag works as a one-shot latch shared by the button and hide callbacks: whichever runs
 * first starts RewardFlow or processRewardsOnHide, and the other then does nothing.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the chaser overlay for the last opportunity, then reports the
 * impression events for the opportunities whose install opportunity has not
 * been tracked yet.
 */
internal suspend fun trackOnlineAppStore(
    chaser: ChaserController,
    opportunities: List<Reward>
) {
    // With no host activity nothing can be shown, so the chaser is marked inactive and no events
    // are recorded.
    val activity = chaser.activity
    if (activity == null) {
        chaser.isChaserActive.set(false)
        return
    }
    val actionLogger = Logger(logTag(MonetizationAction::class.java))
    val actionHandler = MonetizationActionHandler(
        actionLogger,
        chaser.repository,
        chaser.purchaseManager,
        chaser.mainDispatcher
    )
    // Only the last opportunity supplies the product name, CTA, subtitle and logo; last() throws
    // if the list is empty.
    val descriptor = with(AdHandlerFactory) { opportunities.last().toHandler() }
    val logo = descriptor.loadImage(chaser.imageLoader)
    // The auto-close delay becomes the countdown, 5 seconds when config or the field is absent.
    val dwellSeconds = chaser.configProvider.get()?.offlineNotificationAutoCloseDelaySeconds ?: 5

    // These are reset before showChaser so the latch left by an earlier showing cannot block the
    // new callbacks.
    chaser.isDismissed = false
    chaser.isReady.set(false)
    // Starts false; the chaser gets it as the button state, and RewardFlow receives it too.
    val claimEnabled = MutableStateFlow(false)

    chaser.showChaser(
        activity = activity,
        productName = descriptor.productName,
        ctaText = descriptor.ctaTextResolver(activity)!!,
        subtitle = descriptor.subtitleResolver(activity),
        image = logo,
        isButtonActive = claimEnabled,
        countdownSeconds = dwellSeconds,
        onButtonClick = {
            // Runs the reward flow only once.
            if (!chaser.isReady.getAndSet(true)) {
                // A fresh scope on the main dispatcher, so the reward flow is not cancelled along
                // with the calling coroutine.
                CoroutineScope(chaser.mainDispatcher).launch {
                    RewardFlow(actionHandler).execute(claimEnabled, chaser, activity, opportunities)
                }
            }
        },
        onHide = {
            // Hands the opportunities on only if nothing else has run yet.
            if (!chaser.isReady.getAndSet(true)) {
                CoroutineScope(chaser.ioDispatcher).launch {
                    processRewardsOnHide(chaser, opportunities)
                }
            }
        }
    )

    // Impressions are reported only once per action handler.
    actionLogger.i { "onlineAppStoreOpportunity - wasOnlineOpportunityTracked = ${actionHandler.wasOnlineOpportunityTracked}" }
    if (!actionHandler.wasOnlineOpportunityTracked) {
        actionHandler.wasOnlineOpportunityTracked = true
        // If every opportunity is already tracked, nothing is reported, but the handler flag stays
        // set.
        val dwellOpportunities = opportunities.filter { !it.wasInstallOpportunityTracked }
        if (dwellOpportunities.isNotEmpty()) {
            actionLogger.i { dwellOpportunities.joinToString { "${it.advertising::class.simpleName} (${it.id})" } }
            val target = dwellOpportunities.last()
            // For untracked [A, B, C], target is C and earlyIds is [A, B], so the payload is
            // attached; for [A] alone, earlyIds is empty and the event has no payload.
            val earlyIds = dwellOpportunities.dropLast(1).map { it.id }
            actionHandler.repository.getDataSource().saveEvent(
                if (earlyIds.isNotEmpty()) AnalyticEventMeta(
                    name = "show_impression",
                    stringListPayload = mapOf("event_object_ids" to earlyIds),
                    priority = Priority.MEDIUM
                ) else AnalyticEventMeta(name = "show_impression", priority = Priority.MEDIUM),
                target.adType,
                target.advertising,
                target.id,
                target.adFlowSource,
                target.segmentControlState,
                ConnectionState.OFFLINE,
                null
            )
            actionHandler.repository.getEvents().recordEvent(
                AdEvent.IMPRESSION,
                target.adType,
                target.advertising,
                target.id,
                target.adFlowSource,
                target.segmentControlState,
                ConnectionState.OFFLINE
            )
            actionHandler.repository.getEvents().recordEvent(
                AdEvent.REWARD_IMPRESSION,
                target.adType,
                target.advertising,
                target.id,
                target.adFlowSource,
                target.segmentControlState,
                ConnectionState.OFFLINE
            )
            // The flags are set only after the events are recorded, so later calls filter these
            // opportunities out.
            withContext(actionHandler.ioDispatcher) {
                for (item in dwellOpportunities) {
                    item.wasInstallOpportunityTracked = true
                }
            }
        }
    }
}
