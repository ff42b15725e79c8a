package io.tormera.sdk

/**
 * A message an HTML ad posts through window.TormeraSDKBridge: the event name and its parameters.
 */
data class WebviewEvent(
    val event: String? = null,
    val params: Map<String, Any?>? = null,
)
