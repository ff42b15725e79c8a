/*
 * Exposes the SDK's static entry point. initialize builds and configures a single SdkCore on a
 * background coroutine, and the show, banner, readiness and purchase calls then delegate to that
 * core. A state value (IDLE, INITIALIZING, SHOWING_AD), checked together with the instance
 * reference, decides whether each call may proceed, so only one initialization and one full-screen
 * ad run at a time. Failures in initialization and showing become analytics events and listener
 * callbacks posted to the main thread. Network observers registered before initialization finishes
 * are queued and told the connection state once success is reached, and cleanup shuts the core
 * down and resets this state so initialize can run again.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentLinkedQueue

class TormeraAds {
    companion object {
        private val logger = Logger(ClassNameUtil.getSimpleClassName(TormeraAds::class.java))
        /**
         * Guards the check-and-set of instance and state in initialize, showAd, the show wrappers
         * and cleanup, so two callers cannot both move out of IDLE at once.
         */
        private val lock = Any()

        /**
         * Set only after the core has been fully configured, and reset to null by a failed
         * initialization or by cleanup; callers treat a non-null instance with a state other than
         * INITIALIZING as ready.
         */
        @Volatile
        private var instance: SdkCore? = null
        @Volatile
        private var state: AdState = AdState.IDLE

        /**
         * Optional caller-supplied predicate, replaced by each initialize call that gets past the
         * early checks and read through isEnabled.
         */
        @Volatile
        private var isEnabledProvider: (() -> Boolean)? = null

        @Volatile
        internal var environmentType: String? = null

        /**
         * Assigned inside the init coroutine just before configure receives it; it forwards the
         * core's purchase events to the observers in purchaseObservers.
         */
        private lateinit var mainPurchaseObserver: PurchaseObserver
        /**
         * Holds observers registered while the SDK was not ready; they are notified once after a
         * successful initialization and emptied by cleanup.
         */
        private val networkObservers = ConcurrentLinkedQueue<NetworkObserver>()
        private val purchaseObservers = ConcurrentLinkedQueue<PurchaseObserver>()

        /**
         * The getter builds a new DispatcherProvider on every access rather than keeping one.
         */
        private val dispatcherProvider: DispatcherProvider
            get() = DispatcherProvider()

        enum class AdState {
            INITIALIZING,
            SHOWING_AD,
            IDLE
        }

        /**
         * Returns at once without suspending; the outcome normally reaches listener on the main
         * thread, except when the SDK is already initialized, where onInitialized runs on the
         * caller's thread.
         */
        fun initialize(
            activity: Activity,
            apiKey: String,
            listener: InitializationListener,
            enabledProvider: (() -> Boolean)? = null,
        ) {
            // Services receive the application context, while the Activity itself is passed only
            // to startSdk.
            val context = activity.applicationContext

            val repository = ServiceContainer.repository(context)
            // This data source is the analytics sink for every event tracked during
            // initialization.
            val eventLogger = repository.getDataSource()

            // Shared failure path for synchronous exceptions and coroutine failures. It logs the
            // stack trace with each line trimmed and the lines joined by ";", cut to at most 500
            // characters, so a 1,200-character trace keeps only its first 500. It records one
            // initialize_failed event, whose reason comes from the error's own type for ApiError
            // and ServiceError and from toInitError for anything else, and then lets
            // InitErrorMapper notify the listener on the main thread.
            val handleError: (Throwable) -> Unit = { throwable ->
                logger.i("SDK initialization failed")
                logger.i("Reporting initialization failure")
                val stackTrace = throwable.stackTraceToString().lines().joinToString(";") { it.trim() }
                val log = stackTrace.substring(0, minOf(500, stackTrace.length))
                Log.d("AdsSdk", "e$log")

                when (throwable) {
                    is ApiError -> eventLogger.track(
                        AnalyticEventMeta(
                            name = "initialize_failed",
                            payload = mapOf(
                                "reason" to throwable.type.reason,
                                "detailed_reason" to throwable.message,
                            ),
                        )
                    )
                    is ServiceError -> eventLogger.track(
                        AnalyticEventMeta(
                            name = "initialize_failed",
                            payload = mapOf(
                                "reason" to throwable.type.reason,
                                "detailed_reason" to throwable.message,
                            ),
                        )
                    )
                    else -> {
                        val initError = throwable.toInitError()
                        eventLogger.track(
                            AnalyticEventMeta(
                                name = "initialize_failed",
                                payload = mapOf(
                                    "reason" to initError.type.nameBeautified,
                                    "detailed_reason" to initError.message,
                                ),
                            )
                        )
                    }
                }

                CoroutineScope(dispatcherProvider.main).launch {
                    InitErrorMapper(throwable, listener).invoke()
                }
            }

            try {
                // synchronized is inline, so the returns inside it leave initialize itself. A call
                // made while another initialization is running returns with no callback at all.
                synchronized(lock) {
                    if (state == AdState.INITIALIZING) {
                        return
                    }
                    if (instance != null) {
                        logger.i("SDK already initialized")
                        listener.onInitialized()
                        return
                    }
                    state = AdState.INITIALIZING
                }

                // Stored outside the lock and after the state checks, so the provider comes from
                // the call that won the INITIALIZING transition.
                this.isEnabledProvider = enabledProvider

                val enabled = isEnabled()
                logger.i("Initialize called" + enabled?.let { " isEnabled = $it" })
                logger.i(enabled?.let { " isEnabled = $it" }.orEmpty())

                // Catches any exception thrown inside the init coroutine, including
                // INVALID_API_KEY. Returning to IDLE with no instance lets a later initialize
                // start over.
                val errorHandler = CoroutineExceptionHandler { _, exception ->
                    synchronized(lock) {
                        state = AdState.IDLE
                        instance = null
                    }
                    handleError(exception)
                }

                CoroutineScope(Dispatchers.IO + errorHandler).launch {
                    // Only this step runs on the main dispatcher; everything after it continues on
                    // IO.
                    withContext(dispatcherProvider.main) {
                        initializeMainThreadComponents(context)
                    }
                    eventLogger.trackInitializeAttempt()

                    // The key must contain no whitespace and be exactly 16 characters long. A key
                    // with a trailing space, or one of 15 or 17 characters, fails with
                    // INVALID_API_KEY before any service below is created.
                    val filteredApiKey = apiKey.filterNot { it.isWhitespace() }
                    if (!(filteredApiKey == apiKey && filteredApiKey.length == 16)) {
                        throw InitError(InitError.Type.INVALID_API_KEY)
                    }

                    Log.d("AdsSdk", "[AdIntegrationManager] initializing with [$apiKey]")

                    val connectionManager = ServiceContainer.connectionManager(context)
                    val batteryMonitor = ServiceContainer.batteryMonitor(context)
                    batteryMonitor.start()
                    // Migration runs against the repository database before SdkCore is
                    // constructed, so the core is built only after it completes.
                    DataMigration.run(
                        repository.database(),
                        Logger(ClassNameUtil.getSimpleClassName(DataMigration::class.java)),
                    )

                    val newInstance = SdkCore(
                        connectionManager,
                        repository,
                        Logger(ClassNameUtil.getSimpleClassName(SdkCore::class.java)),
                    )

                    // A new forwarder is built on each successful pass and handed to configure.
                    // Each purchase event is re-posted to the main thread and fanned out to the
                    // observers registered at that moment.
                    mainPurchaseObserver = object : PurchaseObserver {
                        override fun onUserPurchasedProducts(products: List<TormeraPurchasedProduct>) {
                            CoroutineScope(dispatcherProvider.main).launch {
                                purchaseObservers.forEach { it.onUserPurchasedProducts(products) }
                            }
                        }
                    }

                    newInstance.configure(
                        monotonicClock = ServiceContainer.monotonicClock(context),
                        context = context,
                        batteryMonitor = batteryMonitor,
                        apiKey = apiKey,
                        purchaseObserver = mainPurchaseObserver,
                        idProvider = ServiceContainer.idProvider(context),
                        httpClient = ServiceContainer.httpClient(context),
                        storage = ServiceContainer.storage(context),
                        purchaseCache = ServiceContainer.purchaseCache(context),
                        manifestCache = ServiceContainer.manifestCache(context),
                        configProvider = ServiceContainer.configProvider(context),
                        billingConfigCache = ServiceContainer.billingConfigCache(context),
                        activePurchasesCache = ServiceContainer.activePurchasesCache(context),
                        capabilitiesCache = ServiceContainer.capabilitiesCache(context),
                        userContextCache = ServiceContainer.userContextCache(context),
                        sessionDepthCache = ServiceContainer.sessionDepthCache(context),
                        userContextMonitor = ServiceContainer.userContextMonitor(),
                    )

                    // The instance is published before startSdk runs and before state returns to
                    // IDLE; during that gap, readiness checks still see INITIALIZING and refuse.
                    instance = newInstance
                    instance?.startSdk(activity)

                    logger.i("SDK initialized")
                    eventLogger.track(AnalyticEventMeta.InitializeEvents.initializeSuccess)
                    state = AdState.IDLE

                    // The init listener and each queued network observer are called on the main
                    // thread, and each observer receives the current connection state once.
                    CoroutineScope(dispatcherProvider.main).launch {
                        listener.onInitialized()

                        networkObservers.forEach {
                            it.onNetworkChange(connected = connectionManager.state.connected)
                        }
                    }
                }
            } catch (exception: Exception) {
                handleError(exception)
            }
        }

        /**
         * Returns false while the SDK is not initialized or is still initializing. A product id
         * selects the manual flow and no id selects the automatic flow; an exception from the core
         * is logged and yields false.
         */
        fun isAdReady(productId: String? = null): Boolean {
            logger.i("isAdReady - productId = $productId")

            if (instance != null && state != AdState.INITIALIZING) {
                val params = if (productId != null) {
                    AdFlowParams.ManualFlowParams(productId)
                } else {
                    AdFlowParams.AutomaticFlowParams()
                }
                var ready = false
                try {
                    instance?.let { container ->
                        container.isAdReady(params)
                        ready = true
                    }
                } catch (exception: Exception) {
                    logger.i("isAdReady - exception: ${exception.message}")
                }
                return ready
            }
            logger.i("isAdReady - SDK not initialized")
            return false
        }

        /**
         * Returns null when no provider was passed to initialize.
         */
        internal fun isEnabled(): Boolean? {
            return isEnabledProvider?.invoke()
        }

        /**
         * Records the app version sent with manifest requests and analytics, and starts watching
         * the app's foreground state (lifecycle observers are added on the main thread).
         */
        private fun initializeMainThreadComponents(context: Context) {
            AppVersionCache.versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            StartMonitoringAction(ServiceContainer.appStateMonitor).run()
        }

        /**
         * A connection listener is registered at once whatever the SDK state, and its subscription
         * goes into pendingCallbacks so cleanup can end it. If the SDK is ready, the observer also
         * gets the current state immediately; otherwise it waits in networkObservers for the
         * notification after initialization.
         */
        fun registerNetworkObserver(
            context: Context,
            observer: NetworkObserver
        ) {
            val connectionManager = ServiceContainer.connectionManager(context)
            val subscription = connectionManager.register {
                observer.onNetworkChange(it.connected)
            }
            ServiceContainer.pendingCallbacks.add(subscription)

            if (instance != null && state != AdState.INITIALIZING) {
                observer.onNetworkChange(connectionManager.state.connected)
            } else {
                networkObservers.add(observer)
            }
        }

        /**
         * Observers are never removed here or by cleanup, and each one receives purchases on the
         * main thread through mainPurchaseObserver.
         */
        fun registerPurchaseObserver(
            observer: PurchaseObserver,
        ) {
            purchaseObservers.add(observer)
        }

        fun setEnvironmentType(type: String) {
            environmentType = type
        }

        fun showInterstitial(
            activity: Activity,
            listener: ShowListener,
            extras: Map<String, Any> = emptyMap(),
        ) {
            logger.i("showInterstitial")
            logger.i("showInterstitial - automatic flow")
            // A trigger type of "override" selects the override flow, and any other value is
            // passed on as text. With no ad_trigger_type key, Kotlin's nullable toString hands the
            // automatic flow the string "null".
            val triggerType = extras["ad_trigger_type"]
            val params = if (triggerType == "override") {
                AdFlowParams.OverrideFlowParams
            } else {
                AdFlowParams.AutomaticFlowParams(triggerType.toString())
            }
            showAd(activity = activity, type = AdType.INTERSTITIAL, listener = listener, params = params, extraParams = extras)
        }

        fun showRewarded(
            activity: Activity,
            listener: ShowListener,
            extras: Map<String, Any> = emptyMap(),
        ) {
            logger.i("showRewarded")
            logger.i("showRewarded - automatic flow")
            // Same flow selection as the automatic showInterstitial, differing only in
            // AdType.REWARDED.
            val triggerType = extras["ad_trigger_type"]
            val params = if (triggerType == "override") {
                AdFlowParams.OverrideFlowParams
            } else {
                AdFlowParams.AutomaticFlowParams(triggerType.toString())
            }
            showAd(activity = activity, type = AdType.REWARDED, listener = listener, params = params, extraParams = extras)
        }

        /**
         * Manual flow: productId, which may be null, goes straight into ManualFlowParams.
         */
        fun showInterstitial(activity: Activity, productId: String?, listener: ShowListener, extras: Map<String, Any> = emptyMap()) {
            logger.i("showInterstitial")
            logger.i("showInterstitial - manual flow")
            showAd(activity = activity, type = AdType.INTERSTITIAL, listener = listener, params = AdFlowParams.ManualFlowParams(productId), extraParams = extras)
        }

        fun showRewarded(activity: Activity, productId: String?, listener: ShowListener, extras: Map<String, Any> = emptyMap()) {
            logger.i("showRewarded")
            logger.i("showRewarded - manual flow")
            showAd(activity = activity, type = AdType.REWARDED, listener = listener, params = AdFlowParams.ManualFlowParams(productId), extraParams = extras)
        }

        /**
         * All four show entry points end here. Under the lock, the call is rejected with
         * NOT_INITIALIZED or ALREADY_SHOWING, or state moves from IDLE to SHOWING_AD. State goes
         * back to IDLE when the wrapped listener reports completion or failure, or when the
         * launched coroutine throws.
         */
        private fun showAd(
            activity: Activity,
            type: AdType,
            listener: ShowListener,
            params: AdFlowParams,
            extraParams: Map<String, Any> = emptyMap(),
        ) {
            val context = activity.applicationContext
            val eventLogger = ServiceContainer.repository(context).getDataSource()
            eventLogger.trackShowAttempt(type, params)

            // Records a show_failed event with the mapped reason, the current segment control
            // state from getCapabilities and the flow params, then reports onShowFailed on the
            // main thread.
            val handleError = { exception: Throwable ->
                val showError = exception.toShowError()
                logger.i("showAd failed for $type")
                val segmentControlState = getCapabilities(context).segmentControlState
                eventLogger.track(
                    event = AnalyticEventMeta(
                        name = "show_failed",
                        payload = mapOf(
                            "reason" to showError.type.nameBeautified,
                            "detailed_reason" to showError.message,
                            "segment_control_state" to segmentControlState,
                        ) +
                                (params.toParams() ?: emptyMap())
                    ),
                    adType = type,
                )
                CoroutineScope(dispatcherProvider.main).launch {
                    // A new ShowError carrying only the type is passed, so the listener does not
                    // receive the original message.
                    listener.onShowFailed(ShowError(showError.type))
                }
            }

            val errorHandler = CoroutineExceptionHandler { _, exception ->
                synchronized(lock) { state = AdState.IDLE }
                handleError(exception)
            }

            try {
                // Rejections thrown here are caught below and go through handleError without
                // touching state, so a second show during a running one leaves SHOWING_AD in
                // place.
                synchronized(lock) {
                    if (instance == null) throw ShowError(ShowError.Type.NOT_INITIALIZED)
                    when (state) {
                        AdState.INITIALIZING -> throw ShowError(ShowError.Type.NOT_INITIALIZED)
                        AdState.SHOWING_AD -> throw ShowError(ShowError.Type.ALREADY_SHOWING)
                        AdState.IDLE -> state = AdState.SHOWING_AD
                    }
                }

                CoroutineScope(Dispatchers.Main + errorHandler).launch {
                    // Create wrapper to handle state changes
                    val showListener = object : ShowListener {
                        override fun onShowCompleted() {
                            logger.i("onShowCompleted $type")
                            synchronized(lock) { state = AdState.IDLE }
                            listener.onShowCompleted()
                        }
                        override fun onShowFailed(error: ShowError) {
                            synchronized(lock) { state = AdState.IDLE; }
                            listener.onShowFailed(ShowError(error.type))
                        }
                        override fun onShowAction(adInfo: TormeraAdInfo) {
                            logger.i("onShowAction $type ${adInfo.eventType}")
                            listener.onShowAction(adInfo)
                        }
                        override fun onShowImpression(impressionId: String) {
                            logger.i("onShowImpression $type")
                            listener.onShowImpression(impressionId)
                        }
                        override fun onShowPlaybackEvent(event: PlaybackEvent) {
                            logger.i("onShowPlaybackEvent $type ${event.raw()}")
                            listener.onShowPlaybackEvent(event)
                        }
                        override fun onUserEarnedReward(reward: TormeraReward) {
                            logger.i("onUserEarnedReward $type ${reward.id}")
                            listener.onUserEarnedReward(reward)
                        }
                    }

                    // instance is read again when the coroutine runs on the main thread; if
                    // cleanup has set it to null since the locked check, the resulting exception
                    // reaches errorHandler.
                    instance!!.showAd(
                        activity = activity,
                        adType = type,
                        listener = showListener,
                        params = params,
                        extraParams = extraParams,
                    )
                    logger.i("showAd finished for $type")
                }
            } catch (exception: Exception) {
                handleError(exception)
            }
        }

        /**
         * @param product Product that was purchased
         */
        fun confirmPurchase(product: TormeraPurchasedProduct) {
            // Runs on IO. If the SDK is not initialized when the coroutine runs, the purchase is
            // dropped with no callback.
            CoroutineScope(Dispatchers.IO).launch {
                instance?.let { container ->
                    container.confirmPurchase(product)
                }
            }
        }

        /**
         * Runs synchronously on the caller's thread and neither takes the lock nor changes state.
         * On failure it records show_failed for BANNER with a null segment control state, calls
         * listener.onShowFailed directly and returns null.
         */
        fun createBanner(activity: Activity, listener: AdViewListener): TormeraAdView? {
            logger.i("createBanner")
            logger.i("createBanner - creating ad view")
            val context = activity.applicationContext
            val eventLogger = ServiceContainer.repository(context).getDataSource()

            var view: TormeraAdView? = null
            try {
                if (instance == null || state == AdState.INITIALIZING) {
                    throw ShowError(ShowError.Type.NOT_INITIALIZED)
                }
                view = instance!!.createAdView(activity = activity, adListener = listener)
            } catch (exception: Exception) {
                val showError = exception.toShowError()
                logger.i("createBanner - failed")
                val params = AdFlowParams.AutomaticFlowParams()
                eventLogger.track(
                    AnalyticEventMeta(
                        name = "show_failed",
                        payload = mapOf(
                            "reason" to showError.type.nameBeautified,
                            "detailed_reason" to showError.message,
                            "segment_control_state" to null
                        ) +
                                (params.toParams() ?: emptyMap())
                    ),
                    adType = AdType.BANNER
                )
                listener.onShowFailed(showError)
            }
            return view
        }

        /**
         * Both the config and the capabilities cache are read afresh through ServiceContainer on
         * each call.
         */
        fun getCapabilities(context: Context): TormeraCapabilities {
            val capabilitiesCache = ServiceContainer.capabilitiesCache(context)
            // When the config is not Tormera-controlled, the cached values are overridden to
            // report no segment control and NOT_NEEDED.
            var settings = if (ServiceContainer.configProvider(context).get()?.isTormeraControlledSegment == true) {
                capabilitiesCache.get()
            } else {
                capabilitiesCache.get().copy(
                    isTormeraControlledSegmentManifest = false,
                    segmentControlState = SegmentControlState.NOT_NEEDED
                )
            }

            // Convert internal to external model
            return TormeraCapabilities(
                isTormeraControlled = settings.isTormeraControlledSegmentManifest,
                segmentControlState = settings.segmentControlState.beautified(),
                isNoFillHandlingEnabled = settings.isNoFillHandlingEnabled
            )
        }

        fun getSettings(): TormeraSettings {
            return ServiceContainer.tormeraSettings
        }

        /**
         * Returns immediately; on IO, the monitor is dispatched only after the cache has been
         * updated with the new attributes.
         */
        fun updateUserContext(context: Context, userAttributes: Map<String, Any>) {
            logger.i("updateUserContext - userAttributes = $userAttributes")

            CoroutineScope(Dispatchers.IO).launch {
                val userContextCache = ServiceContainer.userContextCache(context.applicationContext)
                userContextCache.updateUserContext(userAttributes)

                ServiceContainer.userContextMonitor().dispatch(Unit)
            }
        }

        // Cleanup
        fun cleanup() {
            logger.i("cleanup")
            // Under the lock, this shuts the core down, calls block on every pending network
            // subscription and empties the queued network observers before resetting instance and
            // state, after which initialize can build a new core. purchaseObservers is left as it
            // is.
            synchronized(lock) {
                instance?.shutdown()
                ServiceContainer.pendingCallbacks.forEach { it.block() }
                ServiceContainer.pendingCallbacks.clear()
                networkObservers.clear()
                instance = null
                state = AdState.IDLE
            }
        }
    }
}

/**
 * Routes events into updateSession with a null third argument; adType defaults to null for events
 * not tied to an ad format.
 */
private fun AdFlowStorage.track(event: AnalyticEventMeta, adType: AdType? = null) = updateSession(event, adType, null)
