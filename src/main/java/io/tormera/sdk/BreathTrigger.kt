package io.tormera.sdk

/**
 * What triggered a BreathState update: the app's foreground state or the network.
 */
enum class BreathTrigger {
    APP,
    NETWORK,
}
