/*
 * Base ad-show flow whose values are read from settings once, at construction: the reward amount
 * is maxAttempts(), isShowing reports whether settings are unlocked, isReady returns true, and
 * setting a callback invokes it with PAUSE_AD at once.
 */
package io.tormera.sdk

internal abstract class BasePurchaseFlow(
    context: BehaviourContext,
    logger: Logger
) : BaseAdShow(context, logger) {
    override fun setCallback(callback: Function1<RewardAction, Unit>) {
        callback(RewardAction.PAUSE_AD)
    }

    private val rewardAmount = settings().maxAttempts()
    private val rewardEnabled = !settings().locked()
    private val skippable = true

    override fun getRewardAmount(): Int {
        return rewardAmount
    }

    override fun isReady(): Boolean {
        return skippable
    }

    override fun isShowing(): Boolean {
        return rewardEnabled
    }

    /**
     * Clears state first; with no error and completed set, it reports a reward before
     * onShowCompleted, building a show event when no reward is stored.
     */
    override fun showError(error: ShowError?) {
        clearState()
        showState.get()

        if (error != null) {
            onShowError(error)
        } else {
            if (completed) {
                val reward = reward ?: buildShowEvent()
                listener.onUserEarnedReward(reward = TormeraReward(reward.id))
            }

            listener.onShowCompleted()
        }
    }
}
