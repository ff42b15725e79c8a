/*
 * Ad show controller whose reward amount and readiness and showing flags all come from settings(),
 * and which answers any callback registration at once with SKIP_TO_COMPLETION.
 */
package io.tormera.sdk

internal abstract class ShowController(
    context: BehaviourContext,
    logger: Logger
) : BaseAdShow(context, logger) {

    override fun getRewardAmount(): Int = settings().maxAttempts()

    override fun setCallback(action: (RewardAction) -> Unit) {
        action(RewardAction.SKIP_TO_COMPLETION)
    }

    override fun isReady(): Boolean = settings().skippable()
    override fun isShowing(): Boolean = !settings().locked()

    override fun showError(error: ShowError?) {
        clearState()
        logger.d("onShowFailed, state - ${showState.get()}, error type - ${error?.type}")
        // State is cleared before reporting, and a null error is reported as a completed show
        // rather than as a failure.
        error?.let { onShowError(it) } ?: run { listener.onShowCompleted() }
    }
}
