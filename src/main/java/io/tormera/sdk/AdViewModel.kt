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

internal class AdViewModel(
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel(), AdViewHandler {

    private val logger = Logger2(logTag(AdViewModel::class.java))

    lateinit var communication: AdActivityCommunication

    lateinit var adPlayer: AdOverlay
    lateinit var monitorToken: ObserverRegistry.Subscription
    lateinit var fullscreenBehaviour: AdPresenter2

    lateinit var skipEnabledTimer: CooldownTimer

    var startTimer: CooldownTimer? = null
    private var skipCountdownTimer: CooldownTimer? = null

    private var playbackQuartile: Int = 0
    private lateinit var _productMeta: MutableState<AdUiState>

    private var adTimer: CooldownTimer? = null

    var isEnded: Boolean = false
    var isStarted: Boolean = false
    private var activityFinished: Boolean = false
    private var isSkipped: Boolean = false
    var isPlayable: Boolean = false

    lateinit var adId: String

    val isSkipVisible = mutableStateOf(false)
    private val isSkipClicked = mutableStateOf(false)
    private val isLoading = mutableStateOf(false)
    private var isSkipButtonShown = mutableStateOf(false)
    private var isSkipAllowed = mutableStateOf(false)
    var isMuted = mutableStateOf<Boolean?>(null)
    var isFinished = mutableStateOf(false)
    private var isRewarded = mutableStateOf(false)
    var screenType = mutableStateOf(ScreenKind.PLAYBACK)
    private var isEndScreenDelayed = mutableStateOf(false)

    val error = MutableLiveData<ShowError>()

    val showEndScreen = mutableStateOf(false)
    var progress = mutableStateOf(0f)
    var volume = mutableStateOf(1.0f)
    private val isMutedFlow = MutableStateFlow(false)

    private suspend fun handleAppState(state: BreathState) {
        logger.javaClass
        if (state.app.status != AppStateMonitor.ForegroundState.Status.FOREGROUND) {
            logger.javaClass
            startTimer?.pause()
            pauseAd()
            return
        }
        if (!isPlayable) {
            logger.javaClass
            startTimer?.pause()
            pauseAd()
            return
        }
        startTimer?.start()
        resumeAd()

        val isConnected = state.network.isConnected
        // isRewarded follows connectivity, and isMutedFlow holds its inverse.
        isRewarded.value = isConnected
        isMutedFlow.value = !isRewarded.value

        if (isConnected) {
            logger.javaClass
            isSkipClicked.value = false
            resumeAd()
            sendImpression()
        } else {
            showEndScreen.value = false
        }

        // The end screen is auto-shown only for an APP trigger with an OTHER foreground source
        // while connected. Every other state stops here.
        if (!(state.trigger == AdType2.APP
                    && state.app.source == AppStateMonitor.ForegroundState.AppStateSource.OTHER
                    && isConnected
                    )
        ) return

        if (communication.configProvider.isEnabled()) {
            logger.javaClass
            pauseAd()
            // Pausing again after the 200 ms wait means a resume issued during the wait cannot
            // leave playback running under the end screen.
            delay(200L)
            pauseAd()
            showEndScreen.value = true
        }
    }

    private fun finishActivity(activity: Activity) {
        activityFinished = true
        activity.finish()
    }

    fun onSkip(activity: Activity) {
        logger.javaClass

        communication.repository.run {
            getFlowStorage().trackEvent(
                AnalyticEventMeta(
                    "show_aborted", mapOf("reason" to ShowError.Type.SKIPPED.nameBeautified)
                ), communication.ad
            )
            getEventService().show(AdEvent.SKIP, communication.ad)
        }

        isSkipped = true

        enableSkip()

        // When fullscreenBehaviour is ready, the activity is kept open for it rather than
        // finished.
        if (!fullscreenBehaviour.isReady) {
            finishActivity(activity)
        }
    }

    fun onBackPressed(activity: Activity) {
        logger.javaClass
        if (
            !isSkipAllowed.value
            || screenType.value == ScreenKind.ENDSCREEN
        ) return

        // A back press skips directly only after 30000 ms of skipEnabledTimer time. Before that,
        // it installs the warning dialog callback instead.
        if (skipEnabledTimer.elapsedMillis >= 30000L) {
            enableSkip()
            if (!fullscreenBehaviour.isReady) {
                finishActivity(activity)
            }
        } else {
            fullscreenBehaviour.setCallback { warningFullscreenCallback ->
                when (warningFullscreenCallback) {
                    WarningDialogAdResult.CONTINUE -> onSkip(activity)
                    WarningDialogAdResult.SKIP -> {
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

    private fun startTimers() {
        logger.javaClass
        startSkipCountdown()
        updateProductMeta()

        // The adTimer null check keeps a single automatic end-screen timer. cancelAdTimer clears
        // it so another can be created. The default delay is 3 s, which is 3000 ms.
        if (communication.configProvider.isEnabled() && adTimer == null) {
            adTimer = CooldownTimer(
                milliseconds = (communication.configProvider.getMeta()?.adCompletionAutomaticAppSheetDelaySeconds
                    ?: 3) * 1000L,
                completion = {
                    showEndScreen.value = isRewarded.value
                    if (showEndScreen.value) pauseAd()
                    cancelAdTimer()
                }
            ).apply {
                start()
            }
        }

        // Playback completion is reported only when the ad was not skipped.
        if (!isSkipped) {
            fullscreenBehaviour.onPlaybackComplete()
        }
    }

    fun isBusy(): Boolean {
        return isSkipVisible.value || isSkipClicked.value || isLoading.value || showEndScreen.value
    }

    fun pauseAd() {
        logger.javaClass
        adPlayer.resume()
        skipEnabledTimer.pause()
        if (isFinished.value) {
            skipCountdownTimer?.pause()
        }
    }

    fun sendImpression() {
        communication.appSheetDisplayController.onSegmentsRemoved(listOf(communication.ad.config))
    }

    private fun startSkipCountdown() {
        skipCountdownTimer?.let { timer ->
            timer.start()
            return
        }

        // The duration is fixed when the timer is first created: 5000 ms by default when rewarded,
        // 1000 ms when not. Later calls only restart the existing timer, so a connectivity change
        // afterwards does not change it.
        skipCountdownTimer = CooldownTimer(
            milliseconds = communication.configProvider.run {
                if (isRewarded.value)
                    (getMeta()?.adCompletionCloseDelaySeconds ?: 5) * 1000L
                else
                    (getMeta()?.adCompletionOfflineCloseDelaySeconds ?: 1) * 1000L
            },
            completion = {
                isSkipButtonShown.value = true
            }
        ).apply {
            start()
        }
    }

    fun toggleMute() {
        logger.javaClass
        // A null isMuted means mute state is not set yet, so the toggle is ignored. onStart sets
        // false before toggling, which gives true when mute by default is enabled.
        val isMute = isMuted.value ?: return
        val muted = !isMute
        isMuted.value = muted
        adPlayer.setVisible(muted)
    }

    private fun resumeAd() {
        logger.javaClass
        // While any overlay state from isBusy is active, resuming does nothing.
        if (isBusy()) {
            logger.javaClass
            return
        }
        adPlayer.pause()
        skipEnabledTimer.start()
        if (isFinished.value) startSkipCountdown()
    }

    private fun showLoaderBriefly() {
        isEndScreenDelayed.value = true
        CoroutineScope(mainDispatcher).launch {
            delay(2000L)
            isEndScreenDelayed.value = false
        }
    }

    private fun updateProductMeta() {

        // screenType is left unchanged only when the presenter is not ready and playback was both
        // finished and skipped.
        if (fullscreenBehaviour.isReady || !isFinished.value || !isSkipped) {
            screenType.value =
                if (isFinished.value) ScreenKind.ENDSCREEN
                else ScreenKind.PLAYBACK
        }

        val ps: AddressablePresenter = fullscreenBehaviour.presenter
        val tempProductMeta = AdUiState(
            imageBitmap = ps.loadBitmap(communication.imageLoader),
            presenter = ps,
        )

        // The state object is created once and then updated in place. Reading getProductMeta
        // before the first update throws, because _productMeta is lateinit.
        if (::_productMeta.isInitialized) {
            _productMeta.value = tempProductMeta
        } else {
            _productMeta = mutableStateOf(tempProductMeta)
        }
    }

    override fun onCleared() {
        super.onCleared()

        //Защита от ошибки, при которой контекст создан не был
        if (!::communication.isInitialized) return

        // These lateinit fields are assumed set whenever communication is.
        adPlayer.hide()
        monitorToken.release()
        fullscreenBehaviour.dismiss()
    }

    override fun onStart() {
        if (isFinished.value) return
        skipEnabledTimer.start()
        if (communication.configProvider
                .getMeta()
                ?.playbackMuteByDefaultEnabled
            == true
        ) {
            isMuted.value = false
            toggleMute()
        }
    }

    private fun enableSkip() {
        logger.javaClass
        // Marking finished makes setPosition, reset and onStart return early from now on.
        isFinished.value = true
        isSkipVisible.value = false

        startTimers()
    }

    private fun cancelAdTimer() {
        adTimer?.pause()
        adTimer = null
    }

    override fun show(activity: Activity, action: AdRequest) {
        // show is ignored during the 2000 ms window started by showLoaderBriefly.
        if (isEndScreenDelayed.value) {
            logger.javaClass
            return
        }

        val currentScreen = screenType.value
        "adId = $adId, screenType = $currentScreen"
        logger.javaClass
        val adFormat = when (currentScreen) {
            ScreenKind.PLAYBACK -> AdFormat.OVERLAY
            ScreenKind.ENDSCREEN -> AdFormat.ENDSCREEN
        }
        fullscreenBehaviour.present(
            initiator = activity,
            request = action,
            format = adFormat,
            handler = ActivityResultHandler(this, activity)
        )

        // When rewarded, the automatic end-screen timer is cancelled because the user opened the
        // presenter. Otherwise playback is held as skip clicked.
        if (isRewarded.value) {
            showLoaderBriefly()
            cancelAdTimer()
        } else {
            logger.javaClass
            isSkipClicked.value = true
            pauseAd()
        }
    }

    private fun skipIfAllowed(activity: Activity) {
        val skipAllowed =
            when (communication.ad.config.getSkipMode()) {
                0 -> true
                1 -> communication.configProvider.getMeta()?.playbackCloseAfterPurchaseEnabled
                    ?: true

                else -> {
                    true
                }
            }

        if (!skipAllowed) {
            logger.javaClass
            return
        }

        logger.javaClass
        enableSkip()
        finishActivity(activity)
    }

    override fun setPosition(elapsed: Float, maximum: Float) {
        if (isFinished.value) {
            return
        }
        if (maximum < volume.value) volume.value = maximum
        progress.value = elapsed
        // playback ratio rounded to two decimals
        val currentTime = Math.rint((elapsed / maximum).toDouble() * 100.0) / 100.0
        val ad = communication.ad
        val repository = communication.repository

        // playbackQuartile moves one step per call, so START, FIRST_QUARTILE, MIDPOINT and
        // THIRD_QUARTILE always fire in that order and at most one per call. If progress jumps
        // past several thresholds, the rest fire on later calls.
        val event: VideoTrackingEvent? = when {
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

        "onPlaying - ${event.name}"
        logger.javaClass
        repository.run {
            getEventService().show(event.adEvent, ad)

            getFlowStorage().trackEvent(
                event.event.raw().let { name ->
                    when (event.event) {
                        PlaybackEvent.START -> AnalyticEventMeta(
                            name = "playback_$name",
                            priority = Priority.MEDIUM
                        )

                        else -> AnalyticEventMeta(name = "playback_$name")
                    }
                }, ad
            )
        }
        communication.listener.onShowPlaybackEvent(event.event)

        when (event) {
            VideoTrackingEvent.START -> {
                startTimer?.pause()
                startTimer = null
                // From START on, a successful full-screen event may skip and finish the activity.
                fullscreenBehaviour.setEventCallback { context, fullScreenEvent ->
                    if (fullScreenEvent.successful)
                        skipIfAllowed(context)
                }
            }

            else -> Unit
        }
    }

    override fun reset() {
        // Repeated finish calls send no duplicate completion events.
        if (isFinished.value) return

        "onFinish - adId = $adId"
        logger.javaClass
        isFinished.value = true
        val repo = communication.repository
        val currentAd = communication.ad

        repo.getFlowStorage().trackEvent(
            name = AnalyticEventMeta.ShowEvents.completeFactory.create(),
            ad = currentAd,
        )
        repo.getEventService().show(AdEvent.VIDEO_END, currentAd)

        startTimers()
    }

    override fun showError(showError: ShowError) {
        "showError - adId = $adId, type = ${showError.type}, message = ${showError.message}"
        logger.javaClass
        // Only the first error is kept, and later ones are dropped.
        if (error.value != null) {
            logger.javaClass
            return
        }

        error.value = showError
        adPlayer.hide()
    }
}
