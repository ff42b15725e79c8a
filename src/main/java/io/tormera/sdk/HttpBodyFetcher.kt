/*
 * Executes one prepared request through the sender's HTTP client and returns the body text.
 */
package io.tormera.sdk

internal class HttpBodyFetcher(
    private val service: PriorityEventSender,
    private val request: HttpRequest,
) {

    suspend fun fetch(): String =
        service.httpClient.execute(request).body.string()
}
