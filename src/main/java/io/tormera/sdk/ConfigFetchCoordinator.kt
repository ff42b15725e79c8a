/*
 * Decides when to start a remote config fetch, turning breath-state changes and user-context
 * events into fetch requests that run on the given dispatcher. Both listeners are registered at
 * construction, so events can arrive before resume is first called. Pause blocks both
 * subscriptions, and resume registers fresh ones and starts the breath monitor. fetchInProgress is
 * shared by fetchConfig and fetchWithNetwork, so only one of them runs its fetch at a time. Both
 * stamp lastFetchTime, which the user-context throttle reads.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class ConfigFetchCoordinator(private val interactor: ContentManager, private val monitor: BreathMonitor, private val logger: Logger, private val configProvider: ConfigReader, private val networkMonitor: NetworkMonitor, private val userContextMonitor: UnitTask, private val dispatcher: CoroutineDispatcher) :
  LifecycleCallbacks {
  /**
   * Set by whichever fetch path wins getAndSet(true) and cleared when that fetch finishes; a
   * request made meanwhile is dropped, not queued.
   */
  private val fetchInProgress = AtomicBoolean(false)

  /**
   * Wall-clock millis when the last fetch started; it stays 0 until the first fetch, which makes
   * the elapsed time in the throttle check very large.
   */
  private val lastFetchTime = AtomicLong(0)

  /**
   * True between pause and the next resume, so resume re-registers the listeners only once per
   * pause.
   */
  private val paused = AtomicBoolean(false)

  /**
   * Ignores states that are in the background, app triggers whose source is the app sheet, and
   * states with no connectivity; any other state maps its trigger to a fetch reason.
   */
  private val onBreath: (BreathState) -> Unit = onBreath@{ state ->
    logger.d("ConfigFetchCoordinator", "breath - $state")
    with(state.app) {
      if (foregroundState == AppStateMonitor.AppStateSnapshot.ForegroundState.BACKGROUND) {
        return@onBreath
      }

      if (state.trigger == BreathTrigger.APP && source == AppStateMonitor.AppStateSnapshot.AppStateSource.APP_SHEET) {
        logger.d("ConfigFetchCoordinator", "breath - App sheet fetch")

        return@onBreath
      }

      if (!state.network.connected) {
        logger.d("ConfigFetchCoordinator", "breath - can't fetch")

        return@onBreath
      }
    }

    // Because this when is used as an expression, it must cover every BreathTrigger value, so a
    // new trigger needs a branch here.
    val reason = when (state.trigger) {
      BreathTrigger.NETWORK -> FetchReason.NETWORK_STATE_CHANGE
      BreathTrigger.APP -> FetchReason.APP_STATE_CHANGE
    }

    requestFetch(reason, state.network.connectionType)
  }
  /**
   * Registered as soon as the object is built, before any resume.
   */
  private var appStateSubscription: ObserverRegistry.Subscription = monitor.register(onBreath)

  private val onUserContext: (Unit) -> Unit = onUserContext@{
    logger.d("ConfigFetchCoordinator", "scheduleUserContextFetch")

    if (configProvider.meta == null) {
      logger.d("ConfigFetchCoordinator", "scheduleUserContextFetch - config not received yet")

      return@onUserContext
    }

    // A null flag is not equal to false, so refetching stays on unless meta explicitly disables
    // it.
    if (configProvider.meta?.userContextRefetchEnabled == false) {
      logger.d("ConfigFetchCoordinator", "scheduleUserContextFetch - disabled for app")

      return@onUserContext
    }

    // Throttle refetches to the configured delay since the last fetch
    val delayMs = (configProvider.meta?.userContextRefetchThrottleDelaySeconds ?: 300) * 1000L
    // Example: a delay of 300 s gives delayMs 300000; an event 120000 ms after the last fetch is
    // dropped and logs 180 remaining seconds.
    val sinceLastFetchMs = System.currentTimeMillis() - lastFetchTime.get()
    if (sinceLastFetchMs < delayMs) {
      logger.d("ConfigFetchCoordinator", "scheduleUserContextFetch - throttled, remaining seconds = ${(delayMs - sinceLastFetchMs) / 1000}")
      return@onUserContext
    }

    // Uses the current connection type; fetchWithNetwork drops the request if that type is null.
    requestFetch(FetchReason.USER_CONTEXT_UPDATE, networkMonitor.state.connectionType)
  }
  private var userContextSubscription = userContextMonitor.register(onUserContext)

  /**
   * Blocks both subscriptions but leaves the breath monitor running; only destroy stops it.
   */
  override fun pause() {
    logger.d("ConfigFetchCoordinator", "pause")
    paused.set(true)
    appStateSubscription.block()
    userContextSubscription.block()
  }

  override fun resume() {
    logger.d("ConfigFetchCoordinator", "resume")

    // A resume after pause registers again what pause removed.
    if (paused.getAndSet(false)) {
      // Replaces the blocked subscriptions with new ones; without the paused check, repeated
      // resumes would register duplicate listeners.
      appStateSubscription = monitor.register(onBreath)
      userContextSubscription = userContextMonitor.register(onUserContext)
    }
    // Runs on every resume, including the first one.
    monitor.start()
  }

  override fun destroy() {
    logger.d("ConfigFetchCoordinator", "destroy")

    monitor.stop()
  }

  /**
   * Each call launches in a new scope on dispatcher, so the job is not cancelled by destroy, and
   * exceptions are only logged.
   */
  fun requestFetch(reason: FetchReason, networkType: NetworkType?) {
    logger.d("ConfigFetchCoordinator", "requestFetch")

    CoroutineScope(dispatcher).launch {
      try {
        fetchWithNetwork(reason, networkType)
      } catch (e: Exception) {
        logger.d("ConfigFetchCoordinator", "asyncFetch - failed")
      }
    }
  }

  suspend fun fetchConfig() {
    logger.d("ConfigFetchCoordinator", "fetchConfig")

    // Returns at once if either fetch path already holds the flag.
    if (fetchInProgress.getAndSet(true)) {
      logger.d("ConfigFetchCoordinator", "fetchConfig - return has fetch in progress")

      return
    }

    lastFetchTime.set(System.currentTimeMillis())

    // The flag stays set until initialiseAds invokes this callback, so fetches from either path
    // are skipped until then.
    interactor.initialiseAds {
      logger.d("ConfigFetchCoordinator", "fetchConfig done")
      fetchInProgress.set(false)
    }
  }

  suspend fun fetchWithNetwork(reason: FetchReason, networkType: NetworkType?) {
    logger.d("ConfigFetchCoordinator", "asyncFetch - networkType = $networkType")

    // A null network type returns before taking the flag, so it does not block other fetches.
    if (networkType == null || fetchInProgress.getAndSet(true)) {
      logger.d("ConfigFetchCoordinator", "asyncFetch - busy or networkType = $networkType")

      return
    }
    lastFetchTime.set(System.currentTimeMillis())

    // finally clears the flag even if fetchAndStoreManifest throws; the exception then reaches the
    // catch in requestFetch.
    try {
      interactor.fetchAndStoreManifest(reason)
    } finally {
      logger.d("ConfigFetchCoordinator", "asyncFetch - finished fetching")

      fetchInProgress.set(false)
    }
  }
}
