/*
 * Presents a banner ad and keeps at most one stored reward per ad id in step with a banner flag.
 * The present path runs on ioDispatcher, records the click source, and, when the monitor is
 * active, marks the ad shown and shows the reward ad on mainDispatcher before performShow.
 * performShow holds the mutex while it saves or removes the reward and sets the flag in adIdStore.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal abstract class BannerAdController(
    context: BannerAd,
    logger: Logger,
) :
    AdRewardController(context, logger) {

    var adListener: AdViewListener? = context.listener

    internal val adIdStore = context.bannerStorage

    override fun present(
        activity: Activity,
        action: AdAction,
        clickSource: AdFormat,
        completion: (AdResult) -> Unit,
    ) {
        CoroutineScope(ioDispatcher).launch {
            logger.d("[present] isMonitorActive = ${isMonitorActive}, clickSource = $clickSource")

            setClickSourceIfAllowed(clickSource)

            // Only an active monitor sets isShown, which makes the following performShow remove a
            // stored reward instead of creating one.
            if (isMonitorActive) {
                isShown.set(true)

                withContext(mainDispatcher) { showRewardAd(activity, action, completion) }
            }
            performShow()
        }
    }

    // Stores a reward opportunity once per ad, and drops it again when the ad was shown or a refresh is forced.
    override suspend fun performShow(forceRefresh: Boolean) {
        mutex.withLock {
            val adId = ad.advertising.id
            val wasShown = adIdStore.hasBanner(adId)
            val isAdShown = isShown.get()

            logger.d("[performShow] wasShown = $wasShown, isAdShown = $isAdShown")

            val currentReward = reward
            // Example: with no reward, the flag false, no forced refresh and isShown false, a
            // reward is saved and the flag set true; a repeat call then finds the flag true and
            // saves nothing.
            if (currentReward == null && !wasShown && !forceRefresh && !isAdShown) {
                val newReward = Reward(ad, false, Date().time, clickSource)
                rewardsManager.saveReward(newReward)
                reward = newReward
                adIdStore.updateBanner(adId, true)
            } else if (currentReward != null && (forceRefresh || isAdShown)) {
                rewardsManager.removeReward(currentReward)
                reward = null
                adIdStore.updateBanner(adId, false)
            }
        }
    }

    open fun release() {
        logger.d("[release]")
    }

    override fun dismiss() {}
}
