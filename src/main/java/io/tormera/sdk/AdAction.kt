package io.tormera.sdk

/**
 * The gesture that asked for the ad's action.
 */
enum class AdAction(val actionName: String) {
    TAP("tap"),
    LONG_PRESS("long_press"),
    SWIPE("swipe"),
}
