/*
 * Holds a reconnection attempt's event, status code and optional message.
 */
package io.tormera.sdk

internal data class ReconnectionResult(val result: ConnectionEvent, val statusCode: Int, private val message: String?)
