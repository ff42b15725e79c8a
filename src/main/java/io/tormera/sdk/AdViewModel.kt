/*
 * Runs one fullscreen ad show and exposes its playback, skip and end-screen state as Compose state
 * that the UI reads. initialize must be called first: it stores the communication, picks the
 * fullscreen controller from the ad type and monetization handler, builds the timers, registers
 * with the monitor and hands itself to the player. The player then reports back through
 * setPosition, onStart, onFinish and showError. Whether playback finishes naturally or is skipped,
 * both paths end in startTimers, which starts the close-button countdown and the automatic
 * end-screen timer. handleAppState pauses or resumes around app and network changes, and onCleared
 * releases the player, the monitor subscription and the controller.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Both dispatchers can be injected. mainDispatcher runs the short UI coroutines launched here, and
 * both are passed into the behaviour context.
 */
internal class AdViewModel(
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel(), AdViewHandler {

    val logger = Logger(logTag(AdViewModel::class.java))

    /**
     * Set only by initialize. onWindowFocusChanged, onActivityDestroyed and onCleared check
     * isInitialized before using it.
     */
    lateinit var communication: AdActivityCommunication

    lateinit var adPlayer: AdOverlay
    lateinit var monitorToken: ObserverRegistry.Subscription
    lateinit var fullscreenBehaviour: AdController

    /**
     * Built in initialize with the skip delay for the ad's type. It runs only while the ad plays,
     * so its elapsedMillis measures watched time, which onBackPressed compares with 30000 ms.
     */
    lateinit var skipEnabledTimer: CooldownTimer

    /**
     * Fails the show if the player does not start in time. onStart or the START tracking event
     * pause it and set it to null.
     */
    var startTimer: CooldownTimer? = null
    private var skipCountdownTimer: CooldownTimer? = null

    /**
     * Index of the next tracking event to fire, from 0 (START) to 4 (all quartiles sent). Each
     * setPosition call advances it by at most one step.
     */
    private var playbackQuartile: Int = 0
    /**
     * Created by the first updateProductMeta; later calls replace its value, so the State returned
     * by getProductMeta keeps updating.
     */
    private lateinit var _productMeta: MutableState<AdUiState>

    /**
     * Automatic end-screen timer. startTimers creates it only while it is null, and cancelAdTimer
     * pauses it and clears it.
     */
    private var adTimer: CooldownTimer? = null

    var isEnded: Boolean = false
    var isStarted: Boolean = false
    var activityFinished: Boolean = false
    private var isSkipped: Boolean = false
    var isPlayable: Boolean = false

    lateinit var adId: String

    val isSkipVisible = mutableStateOf(false)
    val isSkipClicked = mutableStateOf(false)
    val isLoading = mutableStateOf(false)
    var isSkipButtonShown = mutableStateOf(false)
    var isSkipAllowed = mutableStateOf(false)
    /**
     * Null until onStart applies the mute-by-default setting; toggleMute does nothing while it is
     * null.
     */
    var isMuted = mutableStateOf<Boolean?>(null)
    var isFinished = mutableStateOf(false)
    var isOnline = mutableStateOf(false)
    var screenType = mutableStateOf(ScreenKind.PLAYBACK)
    var isEndScreenDelayed = mutableStateOf(false)

    /**
     * Holds only the first error reported, because showError ignores later ones.
     */
    val error = MutableLiveData<ShowError>()

    val showEndScreen = mutableStateOf(false)
    // The no-connection dialog's text while it is shown.
    val noConnectionDialog = mutableStateOf<ConnectionDialogContent?>(null)
    var progress = mutableStateOf(0f)
    var duration = mutableStateOf(1.0f)
    val isOfflineFlow = MutableStateFlow(false)

    suspend fun handleAppState(state: BreathState) {
        // In the background, or while the ad is not playable, both the unresponsive timer and
        // playback are held.
        if (state.app.foregroundState != AppStateMonitor.AppStateSnapshot.ForegroundState.FOREGROUND) {
            startTimer?.pause()
            pauseAd()
            return
        }
        if (!isPlayable) {
            startTimer?.pause()
            pauseAd()
            return
        }
        startTimer?.start()
        resumeAd()

        val isConnected = state.network.connected
        // isOnline follows connectivity, and isOfflineFlow holds its inverse.
        isOnline.value = isConnected
        isOfflineFlow.value = !isOnline.value

        // isSkipClicked is cleared before the second resumeAd, because isBusy may have blocked the
        // first one. Losing the connection only hides the end screen.
        if (isConnected) {
            isSkipClicked.value = false
            resumeAd()
            sendImpression()
        } else {
            showEndScreen.value = false
        }

        // Only a return to the app from another app while online goes on to the automatic end
        // screen.
        if (!(state.trigger == BreathTrigger.APP
                    && state.app.source == AppStateMonitor.AppStateSnapshot.AppStateSource.OTHER
                    && isConnected
                    )
        ) return

        if (communication.configProvider.isAdAutoAppSheetEnabled()) {
            // The second pause after the 200 ms delay keeps the player paused if something resumed
            // it during the wait.
            pauseAd()
            delay(200L)
            pauseAd()
            showEndScreen.value = true
        }
    }

    fun finishActivity(activity: Activity) {
        activityFinished = true
        activity.finish()
    }

    /**
     * Records the abort as skipped, then ends playback. isSkipped stops startTimers from loading
     * the controller. The activity is closed at once only when the controller is not ready;
     * otherwise it stays open for the end screen.
     */
    fun onSkip(activity: Activity) {

        communication.repository.run {
            getDataSource().trackEvent(
                AnalyticEventMeta(
                    "show_aborted", mapOf("reason" to ShowError.Type.SKIPPED.nameBeautified)
                ), communication.ad
            )
            getEvents().recordAdEvent(AdEvent.SKIP, communication.ad)
        }

        isSkipped = true

        finishPlayback()

        if (!fullscreenBehaviour.isReady) {
            finishActivity(activity)
        }
    }

    /**
     * Ignored until skipping is allowed, and ignored on the end screen. With at least 30000 ms
     * watched, playback ends; with less, the controller's callback decides between skipping and
     * pausing with the skip prompt shown.
     */
    fun onBackPressed(activity: Activity) {
        if (
            !isSkipAllowed.value
            || screenType.value == ScreenKind.ENDSCREEN
        ) return

        if (skipEnabledTimer.elapsedMillis >= 30000L) {
            finishPlayback()
            if (!fullscreenBehaviour.isReady) {
                finishActivity(activity)
            }
        } else {
            fullscreenBehaviour.setCallback { action ->
                when (action) {
                    RewardAction.SKIP_TO_COMPLETION -> onSkip(activity)
                    RewardAction.PAUSE_AD -> {
                        pauseAd()
                        isSkipVisible.value = true
                    }
                }
            }
        }
    }

    fun getProductMeta(): State<AdUiState> {
        return _productMeta
    }

    /**
     * Called by both finishPlayback and onFinish, so the timers start whether playback was skipped
     * or completed.
     */
    private fun startTimers() {
        startSkipCountdown()
        updateProductMeta()

        if (communication.configProvider.isAdAutoAppSheetEnabled() && adTimer == null) {
            // Delay comes from config, 3 s by default, so 3000 ms. When it runs out, the end
            // screen is shown only if online, and the timer clears itself.
            adTimer = CooldownTimer(
                durationMillis = (communication.configProvider.get()?.adCompletionAutomaticAppSheetDelaySeconds
                    ?: 3) * 1000L,
                completion = {
                    showEndScreen.value = isOnline.value
                    if (showEndScreen.value) pauseAd()
                    cancelAdTimer()
                }
            ).apply {
                start()
            }
        }

        if (!isSkipped) {
            fullscreenBehaviour.load()
        }
    }

    /**
     * Any of these flags means an overlay or prompt is in front of the ad, so resumeAd must not
     * restart playback.
     */
    fun isBusy(): Boolean {
        return isSkipVisible.value || isSkipClicked.value || isLoading.value || showEndScreen.value
    }

    fun pauseAd() {
        adPlayer.pause()
        skipEnabledTimer.pause()
        // The close-button countdown exists only after playback has finished, so it is paused only
        // then.
        if (isFinished.value) {
            skipCountdownTimer?.pause()
        }
    }

    fun sendImpression() {
        communication.appSheetDisplayController.onSegmentsRemoved(listOf(communication.ad.advertising))
    }

    private fun startSkipCountdown() {
        // A timer that already exists is restarted with its original duration, not rebuilt.
        skipCountdownTimer?.let { timer ->
            timer.start()
            return
        }

        // The duration is fixed when the timer is first created: 5000 ms by default when online,
        // 1000 ms when offline. Later calls only restart the existing timer, so a connectivity change
        // afterwards does not change it.
        skipCountdownTimer = CooldownTimer(
            durationMillis = communication.configProvider.run {
                if (isOnline.value)
                    (get()?.adCompletionCloseButtonDelaySeconds ?: 5) * 1000L
                else
                    (get()?.adCompletionOfflineCloseButtonDelaySeconds ?: 1) * 1000L
            },
            completion = {
                isSkipButtonShown.value = true
            }
        ).apply {
            start()
        }
    }

    fun toggleMute() {
        // Nothing to toggle before onStart has set a value.
        val isMute = isMuted.value ?: return
        val muted = !isMute
        isMuted.value = muted
        adPlayer.setMuted(muted)
    }

    fun resumeAd() {
        if (isBusy()) {
            return
        }
        adPlayer.resume()
        skipEnabledTimer.start()
        if (isFinished.value) startSkipCountdown()
    }

    /**
     * Sets isEndScreenDelayed for 2000 ms, during which show returns immediately.
     */
    fun showLoaderBriefly() {
        isEndScreenDelayed.value = true
        CoroutineScope(mainDispatcher).launch {
            delay(2000L)
            isEndScreenDelayed.value = false
        }
    }

    private fun updateProductMeta() {

        // screenType keeps its current value only when playback finished after a skip and the
        // controller is not ready. For example, skipped plus not ready leaves PLAYBACK unchanged.
        if (fullscreenBehaviour.isReady || !isFinished.value || !isSkipped) {
            screenType.value =
                if (isFinished.value) ScreenKind.ENDSCREEN
                else ScreenKind.PLAYBACK
        }

        val presenter: AdBannerComposer = fullscreenBehaviour.presenter
        val tempProductMeta = AdUiState(
            imageBitmap = presenter.loadImage(communication.imageLoader),
            presenter = presenter,
        )

        if (::_productMeta.isInitialized) {
            _productMeta.value = tempProductMeta
        } else {
            _productMeta = mutableStateOf(tempProductMeta)
        }
    }

    /**
     * Must run before any method that reads the lateinit fields. The player is shown last, after
     * the controller, the timers and the product meta are ready.
     */
    fun initialize(communication: AdActivityCommunication, activity: Activity) {
        this.communication = communication
        val ad = communication.ad
        adId = ad.objectId
        adPlayer = ad.player

        // Rewarded ads get the rewarded controllers; the monetization handler decides between
        // the purchase and the store flow.
        val isRewardedAd = ad.adType == AdType.REWARDED
        val behaviourContext = BehaviourContext(
            communication.listener,
            communication.monitor,
            communication.rewardsManager,
            communication.configProvider,
            ad,
            ioDispatcher,
            mainDispatcher,
        )
        val controllerLogger = Logger(logTag(BaseAdShow::class.java))
        val handler = communication.onlineMonetizationManager
        fullscreenBehaviour = when {
            !isRewardedAd -> InterstitialShowController(handler, behaviourContext, controllerLogger)
            handler is InAppPurchaseAction -> InAppPurchaseFlow(handler, behaviourContext, controllerLogger)
            else -> AppStorePurchaseFlow(handler as AppStoreAction, behaviourContext, controllerLogger)
        }

        // Skipping is allowed once the skip delay of the ad's type has been watched.
        val meta = communication.configProvider.get()
        // Rewarded ads default to 30 s, so 30000 ms; interstitials default to 5 s, so 5000 ms.
        val skipDelaySeconds =
            if (isRewardedAd) meta?.playbackSkipButtonRewardedDelaySeconds ?: 30
            else meta?.playbackSkipButtonInterstitialDelaySeconds ?: 5
        skipEnabledTimer = CooldownTimer(durationMillis = skipDelaySeconds * 1000L) {
            ReadyFlagSetter(this).setReady()
        }
        // A player that has not started when this runs out fails the show.
        val unresponsiveSeconds = meta?.playbackUnresponsiveTimerSeconds ?: 10
        // Defaults to 10 s. The same number of seconds is passed to the timeout action.
        startTimer = CooldownTimer(durationMillis = unresponsiveSeconds * 1000L) {
            PlayerUnresponsiveTimeout(this, unresponsiveSeconds).invoke()
        }
        // The subscription is kept so that onCleared can block it.
        monitorToken = communication.monitor.register(PurchaseStateHandler(this))

        updateProductMeta()
        adPlayer.show(this, activity)
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        // Without a communication there is no show to update.
        if (!::communication.isInitialized) return
        // The focus update runs as a coroutine on the main dispatcher.
        CoroutineScope(mainDispatcher).launch(block = flagUpdateCoroutine(this, hasFocus))
    }

    /**
     * The end of the show: no error means the ad completed, otherwise it failed with that error.
     */
    fun onActivityDestroyed(activity: Activity) {
        if (!::communication.isInitialized) return
        // error.value is null when no error was recorded, which the controller treats as
        // completion.
        fullscreenBehaviour.showError(error.value)
    }

    override fun onCleared() {
        super.onCleared()

        //Защита от ошибки, при которой контекст создан не был
        if (!::communication.isInitialized) return

        // Releases the player, then the monitor subscription, then the controller.
        adPlayer.hide()
        monitorToken.block()
        fullscreenBehaviour.dismiss()
    }

    override fun onStart() {
        // A late start after playback has already finished is ignored.
        if (isFinished.value) return
        isStarted = true
        // The player has answered, so it no longer counts as unresponsive.
        startTimer?.pause()
        startTimer = null
        skipEnabledTimer.start()
        if (communication.configProvider
                .get()
                ?.playbackMuteByDefaultEnabled
            == true
        ) {
            // Setting false and then toggling yields true and also mutes the player. Without
            // mute-by-default, isMuted stays null here.
            isMuted.value = false
            toggleMute()
        }
    }

    private fun finishPlayback() {
        // Marking finished makes setPosition, onFinish and onStart return early from now on.
        isFinished.value = true
        isSkipVisible.value = false

        startTimers()
    }

    fun cancelAdTimer() {
        adTimer?.pause()
        adTimer = null
    }

    override fun show(activity: Activity, action: AdAction) {
        // Ignored during the 2000 ms window from showLoaderBriefly.
        if (isEndScreenDelayed.value) {
            return
        }

        val currentScreen = screenType.value
        // The current screen picks the format: playback presents as OVERLAY, the end screen as
        // ENDSCREEN.
        val adFormat = when (currentScreen) {
            ScreenKind.PLAYBACK -> AdFormat.OVERLAY
            ScreenKind.ENDSCREEN -> AdFormat.ENDSCREEN
        }
        fullscreenBehaviour.present(
            activity,
            action,
            adFormat,
            ActivityResultHandler(this, activity)
        )

        // When online, the automatic end-screen timer is cancelled because the user opened the
        // presenter. Otherwise playback is held as skip clicked.
        if (isOnline.value) {
            showLoaderBriefly()
            cancelAdTimer()
        } else {
            isSkipClicked.value = true
            pauseAd()
            // The no-connection dialog appears only when the monitor state is not active.
            if (!communication.monitor.state.isActive) noConnectionDialog.value = fullscreenBehaviour.presenter.createNoConnectionDialogContent(activity)
        }
    }

    fun skipIfAllowed(activity: Activity) {
        // Only purchase code 1 can block the close, and only when the config sets
        // playbackCloseAfterPurchaseEnabled to false; a missing config allows it.
        val skipAllowed =
            when (communication.ad.advertising.getInAppPurchaseCode()) {
                0 -> true
                1 -> communication.configProvider.get()?.playbackCloseAfterPurchaseEnabled
                    ?: true

                else -> {
                    true
                }
            }

        if (!skipAllowed) {
            return
        }

        finishPlayback()
        finishActivity(activity)
    }

    /**
     * Ignored once playback has finished. Updates progress and duration, then fires at most one
     * tracking event per call.
     */
    override fun setPosition(elapsed: Float, maximum: Float) {
        if (isFinished.value) {
            return
        }
        if (maximum != duration.value) duration.value = maximum
        progress.value = elapsed
        // playback ratio rounded to two decimals
        val currentTime = Math.rint((elapsed / maximum).toDouble() * 100.0) / 100.0
        val ad = communication.ad
        val repository = communication.repository

        val event: VideoTrackingEvent? = when {
            // Steps must happen in order. A jump from 0 to 0.6 fires START on this call, then
            // FIRST_QUARTILE and MIDPOINT on later calls.
            playbackQuartile == 0 && currentTime > 0 -> VideoTrackingEvent.START.also {
                playbackQuartile++
            }

            playbackQuartile == 1 && currentTime >= 0.25 -> VideoTrackingEvent.FIRST_QUARTILE.also {
                playbackQuartile++
            }

            playbackQuartile == 2 && currentTime >= 0.5 -> VideoTrackingEvent.MIDPOINT.also {
                playbackQuartile++
            }

            playbackQuartile == 3 && currentTime >= 0.75 -> VideoTrackingEvent.THIRD_QUARTILE.also {
                playbackQuartile++
            }

            else -> null
        }

        if (event == null) return

        repository.run {
            getEvents().recordAdEvent(event.adEvent, ad)

            getDataSource().trackEvent(
                event.playbackEvent.raw().let { name ->
                    when (event.playbackEvent) {
                        // Only the start event is sent with MEDIUM priority; the rest use the
                        // default.
                        PlaybackEvent.START -> AnalyticEventMeta(
                            name = "playback_$name",
                            priority = Priority.MEDIUM
                        )

                        else -> AnalyticEventMeta(name = "playback_$name")
                    }
                }, ad
            )
        }
        communication.listener.onShowPlaybackEvent(event.playbackEvent)

        when (event) {
            // Playback has begun, so the unresponsive timer is dropped, and the controller's
            // successful events now try to close the show through skipIfAllowed.
            VideoTrackingEvent.START -> {
                startTimer?.pause()
                startTimer = null
                fullscreenBehaviour.setEventCallback { context, fullScreenEvent ->
                    if (fullScreenEvent.successful)
                        skipIfAllowed(context)
                }
            }

            else -> Unit
        }
    }

    override fun onFinish() {
        // Guards against finishing twice, since finishPlayback may have set the flag already.
        if (isFinished.value) return

        isFinished.value = true
        val repo = communication.repository
        val currentAd = communication.ad

        repo.getDataSource().trackEvent(
            event = AnalyticEventMeta.ShowEvents.completeFactory.create(),
            ad = currentAd,
        )
        repo.getEvents().recordAdEvent(AdEvent.VIDEO_END, currentAd)

        startTimers()
    }

    override fun showError(showError: ShowError) {
        // First error wins. The player is hidden, and the stored error is later passed on by
        // onActivityDestroyed.
        if (error.value != null) {
            return
        }

        error.value = showError
        adPlayer.hide()
    }
}
