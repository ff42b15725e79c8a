package io.tormera.sdk

/**
 * What ShowListener.onShowAction reports: the action's event type (e.g. "click") and the show's id.
 */
data class TormeraAdInfo(
    val eventType: String,
    val id: String,
)
