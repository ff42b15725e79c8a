package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Full-screen ad controller dependencies: the shared ones plus the show listener and settings.
 */
internal class BehaviourContext(
    private val listener: ShowListener,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigReader,
    ad: Ad,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
) : AdDependencies(monitor, rewardsManager, configProvider, ad, ioDispatcher, mainDispatcher) {

    fun showListener(): ShowListener = listener

    fun settings(): Settings = Settings()

    inner class Settings {
        fun maxAttempts(): Int = 1

        // An interstitial that closes itself at completion keeps no end screen after a skip.
        fun skippable(): Boolean = configProvider.get()?.adCompletionAutoSkipInterstitialEnabled != true

        fun locked(): Boolean = false
    }
}
