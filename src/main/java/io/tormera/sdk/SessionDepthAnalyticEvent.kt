/*
 * A named analytics event whose payload values may be null.
 */
package io.tormera.sdk

data class SessionDepthAnalyticEvent(
    val name: String,
    val payload: Map<String, Any?>
)
