/*
 * Base class for rewarded-ad presenters. It either shows an ad action now or holds it back,
 * depending on whether the monitor is active, and it records which click source led to the show.
 * `present` does its work on the io dispatcher. It first records the click source, which may
 * rewrite the stored reward under the mutex. It then either stores the action as deferred, or
 * marks the ad shown, awaits `performShow` and switches to the main dispatcher for `showRewardAd`.
 * Subclasses supply the actual show, readiness and reward handling.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The secondary constructor unpacks an `AdDependencies` bundle into these same fields.
 */
internal abstract class AdRewardController(
    protected val logger: Logger,
    protected val ad: Ad,
    val configProvider: ConfigReader,
    private val monitor: BreathMonitor,
    protected val rewardsManager: RewardsManager,
    protected val ioDispatcher: CoroutineDispatcher,
    protected val mainDispatcher: CoroutineDispatcher,
) : AdPresenter {

    /**
     * Read and replaced only under `mutex` in `updateRewardClickSource`; while null, click-source
     * changes are not persisted.
     */
    protected var reward: Reward? = null
    /**
     * This class only sets it, when `present` runs with the monitor inactive.
     */
    internal var pendingAction: AdAction? = null
    /**
     * Lowest-valued click source seen so far; `setClickSourceIfAllowed` only ever lowers it.
     */
    internal var clickSource: AdFormat? = null

    /**
     * Built once at construction from `ad.advertising` and returned as `presenter`.
     */
    private val bannerComposer = with(AdHandlerFactory) { ad.advertising.toBannerComposer() }
    protected val mutex = Mutex()
    /**
     * Set true just before `performShow`; never reset in this class.
     */
    protected val isShown = AtomicBoolean(false)
    /**
     * Set true when an action is held back instead of shown; never reset in this class.
     */
    internal val isDeferred = AtomicBoolean(false)

    constructor(
        context: AdDependencies,
        logger: Logger
    ) : this(
        logger = logger,
        ad = context.ad,
        configProvider = context.configProvider,
        monitor = context.monitor,
        rewardsManager = context.rewardsManager,
        ioDispatcher = context.ioDispatcher,
        mainDispatcher = context.mainDispatcher,
    )

    /**
     * Reads the monitor state afresh on every access, so each use in `present` is a separate read.
     */
    val isMonitorActive get() = monitor.state.isActive
    override val presenter get() = bannerComposer

    override fun present(
        activity: Activity,
        action: AdAction,
        clickSource: AdFormat,
        completion: (AdResult) -> Unit
    ) {
        // Each call launches in a new scope, so `present` returns at once and the show happens
        // later.
        CoroutineScope(ioDispatcher).launch {
            logger.d("showForAction - isMonitorActive = $isMonitorActive, clickSource = $clickSource")
            // Runs before the monitor check, so a deferred call still records its click source.
            setClickSourceIfAllowed(clickSource)

            // Without an active monitor the action is kept until it can be shown
            if (!isMonitorActive) {
                isDeferred.set(true)
                pendingAction = action
                return@launch
            }

            isShown.set(true)
            // With the default argument, `performShow` reads `isMonitorActive` again when it is
            // called.
            performShow()

            // Activity work moves to the main dispatcher only after `performShow` has finished.
            withContext(mainDispatcher) {
                showRewardAd(activity, action, completion)
            }
        }
    }

    override fun dismiss() {}

    /**
     * The default value is evaluated at each call, not captured once.
     */
    abstract suspend fun performShow(isMonitorActive: Boolean = this.isMonitorActive)
    abstract fun onRewardReady()
    abstract fun isAdReady(): Boolean
    abstract fun showRewardAd(activity: Activity, action: AdAction, completion: (AdResult) -> Unit)

    /**
     * Under the mutex, copies the stored reward with only `clickSource` replaced, persists it,
     * then caches the copy. With no reward it returns without changes.
     */
    suspend fun updateRewardClickSource() {
        mutex.withLock {
            val current = reward ?: run {
                reward = null
                return@withLock
            }

            logger.d("updateOfflineRewardClickSource - clickSource = $clickSource")
            val local = Reward(
                id = current.id,
                adType = current.adType,
                claimed = current.claimed,
                timestamp = current.timestamp,
                advertising = current.advertising,
                adFlowSource = current.adFlowSource,
                segmentControlState = current.segmentControlState,
                clickSource = clickSource,
                wasInstallOpportunityTracked = current.wasInstallOpportunityTracked,
                wasInstallClickTracked = current.wasInstallClickTracked,
            )
            // Persisted before the field is replaced, so if `update` throws, the cached reward
            // stays the old one.
            rewardsManager.update(local)
            reward = local
        }
    }

    /**
     * Example: with no source yet the bar is 99, so value 2 is accepted; a later 5 (or another 2)
     * is ignored because it is not lower than 2.
     */
    suspend fun setClickSourceIfAllowed(clickSource: AdFormat) {
        // A lower value takes precedence; 99 when no click source is set yet
        val value = this.clickSource?.value ?: 99
        if (clickSource.value < value) {
            logger.d("setClickSourceIfAllowed - clickSource = $clickSource")
            this.clickSource = clickSource

            updateRewardClickSource()
        }
    }
}
