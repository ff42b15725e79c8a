/*
 * Rotates one ad at a time through every registered banner view on a timer, for as long as the
 * roller may roll. Views join through addAdViewHolder. The attach and detach callbacks and the
 * monitor's state changes decide whether rolling starts or stops. startRolling launches a loop on
 * the main dispatcher: it checks preconditions, shows the next banner, then waits for the rest of
 * the refresh interval. stopRolling cancels that loop and banks the time already spent in
 * elapsedMillis, so a restart waits only for the rest of the interval. The atomic running flag
 * keeps start and stop from repeating.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class BannerAdRoller(
    private val monitor: BreathMonitor,
    private val bannerStorage: LocalStorage,
    private val repository: AdRepository,
    private val appStore: AppStore,
    private val configProvider: ConfigReader,
    private val rewardsManager: RewardsManager,
    private val imageLoader: ImageRepository,
    private val bannerAdPicker: AdSelector,
    private val inAppPurchaseManager: InAppPurchaseManager,
    internal val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher
) : AdViewActionListener, AdViewClickListener {

    /**
     * Replaced with a new list on each add or removal, never mutated in place. It holds views from
     * every activity: content updates reach all of them, while impression and no-ad callbacks
     * reach only those whose activityHash equals adViewId.
     */
    internal var banners: List<CreatedBannerContext> = listOf()

    /**
     * Part of the current interval already used up before the last stop. stopRolling adds to it,
     * and waitRemaining resets it to zero once a full interval has passed.
     */
    private var elapsedMillis: Long = 0L
    private val pendingIds: ArrayList<Int> = arrayListOf()
    /**
     * startRolling sets it with getAndSet(true) so only one caller launches the loop. stopRolling
     * and onViewDestroyed clear it, and the loop exits when it sees false.
     */
    internal val running = AtomicBoolean(false)
    /**
     * Interval in milliseconds from bannerAdRollerTimeoutSeconds taken as seconds; for example, 30 gives
     * 30000.
     */
    private val refreshIntervalMillis: Long get() = configProvider.bannerAdRollerTimeoutSeconds() * 1000L

    private var isAllowed = true
    internal var isResumed = true
    private var isAttached = false

    private var job: Job? = null
    /**
     * Start of the interval being timed. It is reset when rolling starts and whenever
     * waitRemaining finds the interval exceeded.
     */
    private var shownAtMillis: Long = 0L

    private var adController: BannerAdController? = null
    private var adViewListener: AdViewListener? = null
    /**
     * Hash of the activity added most recently. Each tick selects callback targets by it.
     */
    internal var adViewId: Int? = null
    /**
     * Only the very first launch shows a banner straight away. Every later restart first waits out
     * the remaining interval.
     */
    private var firstTick = true
    internal val activityHashes: MutableSet<Int> = mutableSetOf()
    /** Set while the banners' activity is paused. */
    internal var isHidden = false

    /**
     * Creates a banner view for the activity. Its listener hears about the shows from now on; the
     * activity's pause and resume stop and restart the rolling.
     */
    fun addAdViewHolder(activity: Activity, listener: AdViewListener): TormeraAdView {
        val view = TormeraAdView(activity, this)
        banners = banners + CreatedBannerContext(activity.hashCode(), view, listener)
        // Overwritten by each new view. showNextBanner passes it with !! to BannerAd; that holds
        // because rolling needs a non-empty banners list, which only this method fills.
        adViewListener = listener
        adViewId = activity.hashCode()
        // The set's add returns false for a hash already seen, so lifecycle callbacks are
        // registered only once per activity.
        if (activityHashes.add(activity.hashCode())) {
            activity.application.registerActivityLifecycleCallbacks(
                ActivityLifecycleListener(this, activity.hashCode())
            )
        }
        return view
    }

    /** Drops every banner view and stops listening to the monitor. */
    fun destroyAll() {
        banners.forEach { it.adView.destroy() }
        monitorHandle.block()
    }

    /**
     * Registered while the object is being built, after the fields above are initialised. Each
     * state change starts rolling on the main dispatcher when canRoll holds; a roller that is
     * already running ignores the repeat through the running flag.
     */
    private val monitorHandle = monitor.register { state ->
        CoroutineScope(mainDispatcher).launch {
            logger.v("Breath state changed: $state")
            if (canRoll()) startRolling()
        }
    }

    /** Whether all conditions for rolling banners are met. */
    internal fun canRoll() = isAllowed && isResumed && isAttached

    internal fun startRolling() {
        if (banners.isEmpty()) {
            logger.d("Trying to start roller, but no banner views are registered")
            return
        }

        if (running.getAndSet(true)) {
            logger.v("Banner roller already running")
            return
        }

        logger.v("Actually starts banner roller")

        // stopRolling and onViewDestroyed set job to null, so only then do the show_succeeded
        // session update and a new loop happen.
        if (job == null || job?.isCancelled == true) {
            // event
            repository.getDataSource().updateSession(
                AnalyticEventMeta("show_succeeded"), AdType.BANNER, null
            )

            shownAtMillis = System.currentTimeMillis()
            job = CoroutineScope(mainDispatcher).launch {
                // Covers a stop that runs after launch but before the coroutine body starts.
                if (!running.get()) return@launch

                if (firstTick) {
                    firstTick = false
                } else {
                    // Example: with a 30 s interval, stopping 12000 ms in leaves elapsedMillis at
                    // 12000. On restart, delta is about 12000, so the wait is about 18000 ms.
                    waitRemaining()
                }

                while (true) {
                    // Filtered again on every tick, so a newer adViewId takes effect from the next
                    // show.
                    val activityBanners = banners.filter { it.activityHash == adViewId }

                    // check whether preconditions are still valid
                    if (!arePreconditionsValid()) {
                        logger.d("Fail to show banner on precondition validation")
                    } else {
                        showNextBanner(activityBanners)
                    }

                    // Checked after the show, so a stop that happens during showNextBanner ends
                    // the loop before it waits again.
                    if (!running.get()) return@launch

                    waitRemaining()
                }
            }
        }
    }

    private suspend fun waitRemaining() {
        // Time since shownAtMillis plus time banked before the last stop.
        val delta = System.currentTimeMillis() - shownAtMillis + elapsedMillis
        logger.v("Show delta: $delta")
        // Example with a 30000 ms interval: a delta of 30005 resets both counters and waits a full
        // 30000 ms, while a delta of 12000 waits 18000 ms. A delta of exactly 30000 takes the else
        // branch and waits 0 ms.
        val expectedDelay = if (delta > refreshIntervalMillis) {
            elapsedMillis = 0L
            shownAtMillis = System.currentTimeMillis()
            logger.v("Expected delay: 0/$refreshIntervalMillis")
            refreshIntervalMillis
        } else {
            refreshIntervalMillis - delta
        }

        delay(expectedDelay)
    }

    /**
     * When no ad is selected, only the current activity's listeners get NO_AD_AVAILABLE and no
     * view changes. Otherwise it builds an Ad with a fresh UUID, picks a controller for its
     * monetization type, pushes one view model to every view and reports the impression.
     */
    private fun showNextBanner(activityBanners: List<CreatedBannerContext>) {
        // Get ad
        val adInfo = bannerAdPicker.selectAdPlayer(
            repository.getSegments().getActiveSegments(), AdFlowParams.AutomaticFlowParams()
        )

        // Process errors from bannerAdPicker.selectAdPlayer
        if (adInfo == null) {
            logger.w("showNextBannerAd - NO_AD_AVAILABLE")
            activityBanners.forEach {
                val showError = ShowError(ShowError.Type.NO_AD_AVAILABLE)
                it.listener.onShowFailed(showError)
            }
            return
        }

        val identifier = UuidGenerator.instance.generateUuid().toString()
        val ad = Ad(
            AdType.BANNER,
            identifier,
            adInfo.ad,
            AdFlowParams.AutomaticFlowParams(),
            SegmentControlState.NOT_NEEDED,
            emptyMap()
        )
        val adHandler = with(AdHandlerFactory) { ad.advertising.toBannerComposer() }
        val iconUrl = adHandler.iconUrl
        val productName = adHandler.productName
        val ctaTextResolver = adHandler.ctaTextResolver
        // The image is fetched only when the handler supplies an icon URL.
        val image = iconUrl?.let { imageLoader.getResource(it) }
        val subtitleResolver = adHandler.subtitleResolver

        // Pick the monetization manager matching the advertising's action
        val advertising = ad.advertising
        // An in-app purchase takes precedence over a target app.
        val monetizationManager = if (advertising.inAppPurchase != null) {
            InAppPurchaseAction(
                Logger(logTag(InAppPurchaseAction::class.java)),
                repository, ad, inAppPurchaseManager, Dispatchers.IO
            )
        } else {
            if (advertising.targetApp == null) {
                // Throws IllegalStateException inside the rolling coroutine when neither action is
                // set.
                error("Advertising missing monetization action info")
            }
            AppStoreAction(
                Logger(logTag(AppStoreAction::class.java)),
                repository, ad, appStore, Dispatchers.Main
            )
        }
        val bannerAd = BannerAd(
            bannerStorage, adViewListener!!, monitor,
            rewardsManager, configProvider, ad, Dispatchers.IO, Dispatchers.Main
        )

        // Play
        adController = when (monetizationManager) {
            is AppStoreAction ->
                AppStoreLauncher(
                    monetizationManager,
                    bannerAd,
                    Logger(logTag(AppStoreLauncher::class.java))
                )

            is InAppPurchaseAction ->
                WebAdController(
                    monetizationManager,
                    bannerAd,
                    Logger(logTag(WebAdController::class.java))
                )

            else -> error("Unknown monetization manager")
        }

        // The button starts as OFFLINE_PRESSED only when this ad's id is already stored and the
        // device is offline; in every other case it starts IDLE.
        val isRedeemed = adController!!.adIdStore.hasBanner(ad.advertising.id)
        val isOffline = !monitor.connectivity.state.connected
        val initialButtonState = if (isRedeemed && isOffline) {
            PressState.OFFLINE_PRESSED
        } else {
            PressState.IDLE
        }
        val viewModel = AdViewContext(
            productName = productName,
            ctaText = ctaTextResolver,
            productImage = image,
            ctaButtonState = initialButtonState,
            clickListener = this@BannerAdRoller,
            description = subtitleResolver
        )

        // refresh ui
        logger.v("Updates all UIs with content: $viewModel")
        // Every view, whatever its activity, shows the same content.
        for (context in banners) {
            context.adView.updateContent(viewModel)
        }

        adController?.release()

        // analytic event
        val combinedAdIds = emptyList<String>()
        val impressionEvent = if (combinedAdIds.isNotEmpty()) {
            AnalyticEventMeta(
                "show_impression", priority = Priority.MEDIUM,
                stringListPayload = mapOf("event_object_ids" to combinedAdIds)
            )
        } else {
            AnalyticEventMeta("show_impression", priority = Priority.MEDIUM)
        }
        repository.getDataSource().trackEvent(impressionEvent, ad, null, null)

        // inform client
        for (context in activityBanners) {
            // The impression identifier is the UUID generated for this ad.
            context.listener.onShowImpression(identifier)
        }
    }

    internal fun stopRolling() {
        if (banners.isEmpty()) {
            logger.w("Banner ad roller not initialised.")
            return
        }

        if (!running.getAndSet(false)) {
            logger.w("Banner ad roller already stopped.")
            return
        }

        logger.d("Banner ad roller stopping")

        // Analytic event
        repository.getDataSource().updateSession(
            AnalyticEventMeta.ShowEvents.completeFactory.create(),
            AdType.BANNER, null
        )

        // Example: started at 1000 and stopped at 13000 with elapsedMillis at 0 gives 12000, which
        // waitRemaining later counts toward the interval.
        elapsedMillis += System.currentTimeMillis() - shownAtMillis
        job?.cancel()
        job = null
    }

    override fun onAdViewClicked(
        activity: Activity?,
        action: AdAction,
        clickSource: AdFormat
    ) {
        // Clicks without an activity are ignored, and the button state is left unchanged.
        activity ?: return

        // Update pressed UI
        val isOffline = !monitor.connectivity.state.connected
        val pressState = if (isOffline) PressState.OFFLINE_PRESSED else PressState.ONLINE_PRESSED
        // The button state on every view follows connectivity at click time. ButtonStateResetter
        // later returns the buttons to IDLE only when the click happened online.
        banners.forEach { it.adView.updateButtonState(pressState) }

        adController?.present(
            activity, action, clickSource,
            ButtonStateResetter(isOffline, this)
        )
    }

    override fun onStart(): Boolean {
        repository.getDataSource().trackShowAttempt(
            AdType.BANNER, AdFlowParams.AutomaticFlowParams()
        )

        // trackShowAttempt has already run when this returns false, and rolling is not started.
        isAttached = true
        // isAttached is already true at this point, so a later monitor change can still start
        // rolling even though this call returns false.
        if (!arePreconditionsValid()) return false

        startRolling()

        return true
    }

    override fun onStop() {
        repository.getDataSource().trackHideAttempt(AdType.BANNER)
        // Clearing this makes canRoll false, so monitor changes cannot restart rolling until
        // onStart runs again.
        isAttached = false

        stopRolling()
    }

    override fun onViewDestroyed(view: TormeraAdView) {
        banners = banners.filter { it.adView != view }

        // stop when no views are registered
        if (banners.isEmpty()) {
            running.set(false)
            job?.cancel()
            job = null
        }
    }

    /**
     * Check whether preconditions still valid or not
     */
    fun arePreconditionsValid(): Boolean {
        return try {
            val isOnline = monitor.connectivity.state.connected
            // A missing config counts as enabled through ?: true. Example: with
            // playbackOfflineEnabled false and no connection, this throws OFFLINE_ADS_DISABLED.
            if (!(configProvider.get()?.playbackOfflineEnabled ?: true) && !isOnline) {
                throw ShowError(ShowError.Type.OFFLINE_ADS_DISABLED)
            }
            if (!(configProvider.get()?.playbackOnlineEnabled ?: true) && isOnline) {
                throw ShowError(ShowError.Type.ONLINE_ADS_DISABLED)
            }

            true
        } catch (e: ShowError) {
            logger.d("arePreconditionsValid - message = ${e.type}")
            // event
            repository.getDataSource().updateSession(
                AnalyticEventMeta(
                    "show_failed",
                    mapOf(
                        "reason" to e.type.nameBeautified,
                        "detailed_reason" to e.message,
                        "segment_control_state" to null
                    ) + AdFlowParams.AutomaticFlowParams().toParams().orEmpty()
                ),
                AdType.BANNER, null
            )
            // callback
            banners.forEach { it.listener.onShowFailed(e) }

            false
        }
    }
}
