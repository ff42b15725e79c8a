/*
 * Runs one ad show session on top of AdRewardController. It records the activity, reports clicks
 * and errors to the show listener, and tracks a pending Reward in rewardsManager while the show is
 * unresolved. setEventCallback sets that state from isMonitorActive and subscribes to the app
 * state monitor, passing qualifying foreground changes to ActivityShowCoroutine on the main
 * dispatcher. Within this class, only showLocked adds or removes the pending reward, under the
 * shared mutex. refreshState launches it without waiting, while performShow suspends until it
 * finishes.
 */
package io.tormera.sdk

import android.app.Activity
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Date

internal abstract class BaseAdShow constructor(
    private val behaviourContext: BehaviourContext,
    logger: Logger
) : AdRewardController(behaviourContext, logger), AdController {

    protected val listener = behaviourContext.showListener()

    var activity: Activity? = null

    private var cancellation: ObserverRegistry.Subscription? = null

    protected var completed = false

    override fun present(
        activity: Activity,
        action: AdAction,
        clickSource: AdFormat,
        completion: (AdResult) -> Unit
    ) {
        // The event type is sent lowercased as "click", and only when the remote config lists it;
        // a missing config skips the callback.
        if (configProvider.get()?.allowedOnActionEventTypes?.contains("CLICK".lowercase()) == true) {
            listener.onShowAction(TormeraAdInfo("CLICK".lowercase(), ad.objectId))
        }

        this.activity = activity

        super.present(activity, action, clickSource, completion)
    }

    override fun load() {
        logger.d { "onCompletion - isConnected = $isMonitorActive" }

        completed = true
    }

    open fun buildShowEvent(): Reward {
        return Reward(
            ad,
            false,
            Date().time,
            clickSource,
            isAdReady()
        )
    }

    fun onShowError(error: ShowError) {
        // A force close by the application is reported as a completed show rather than a failure.
        if (error.type == ShowError.Type.FORCE_CLOSED_BY_APPLICATION) {
            listener.onShowCompleted()
        } else {
            listener.onShowFailed(error)
        }
    }

    /**
     * Sets the click source on the IO dispatcher first, then switches to the main dispatcher to
     * finish the activity.
     */
    override fun show(activity: Activity, clickSource: AdFormat) {
        CoroutineScope(ioDispatcher).launch {
            setClickSourceIfAllowed(clickSource)

            withContext(mainDispatcher) {
                activity.finish()
            }
        }
    }

    override fun dismiss() {
        cancellation?.block?.invoke()

        activity = null
    }

    /**
     * Each call launches its own coroutine and returns at once, so overlapping calls are ordered
     * only by the mutex inside showLocked.
     */
    fun refreshState(completion: Boolean) {
        CoroutineScope(ioDispatcher).launch {
            showLocked(completion)
        }
    }

    override fun setEventCallback(completion: (Activity, AdResult) -> Unit) {
        // With an active monitor, this ends any pending reward; otherwise it starts one if none
        // exists and nothing has been shown.
        refreshState(isMonitorActive)

        if (isMonitorActive) {
            onRewardReady()
        }

        cancellation = behaviourContext.monitor.register { snapshot ->
            val appState = snapshot.app
            // Skip background transitions and the app's own sheet when the app triggered the change
            if (appState.foregroundState != AppStateMonitor.AppStateSnapshot.ForegroundState.BACKGROUND &&
                (snapshot.trigger != BreathTrigger.APP || appState.source != AppStateMonitor.AppStateSnapshot.AppStateSource.APP_SHEET)
            ) {
                CoroutineScope(mainDispatcher).launch {
                    onActivityReady(snapshot, completion)
                }
            }
        }
    }

    private fun onActivityReady(snapshot: BreathState, completion: (Activity, AdResult) -> Unit) {
        ActivityShowCoroutine(snapshot, this, completion).invoke()
    }

    protected fun settings() = behaviourContext.settings()

    // Whether the ad's action was shown; clearState ends the show's pending reward.
    protected val showState get() = isShown

    /**
     * Passing true can only end a pending reward, never start one.
     */
    protected fun clearState() = refreshState(true)

    override suspend fun performShow(value: Boolean) {
        showLocked(value)
    }

    // Starts tracking a show event when none is active, ends it on completion or a monitor state change
    private suspend fun showLocked(value: Boolean) {
        // Example cases: reward null, value false and shown false adds a new event. Reward set
        // with value true removes it. Reward null with value true, or reward set with value and
        // shown both false, leaves it unchanged.
        mutex.withLock {
            val currentEvent = reward

            val shown = isShown.get()

            logger.d { "onAppearance: $currentEvent completion: $value monitorStateChange: $shown" }

            when {
                currentEvent == null && !value && !shown -> {
                    val event = buildShowEvent()
                    rewardsManager.add(event)
                    reward = event
                }
                currentEvent != null && (value || shown) -> {
                    rewardsManager.remove(currentEvent)
                    reward = null
                }
            }
        }
    }
}
