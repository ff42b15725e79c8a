/*
 * Base for trackers that post events to the priority analytics endpoint. Each request goes through
 * retryWithBackoff and yields the JSON text taken from the response. shouldFlush returns true for
 * any queue, empty or not, so events go out on every check.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal abstract class PriorityEventSender(
    apiKey: String,
    repository: DataSourceProvider,
    ioDispatcher: CoroutineDispatcher,
    val httpClient: RequestExecutor,
    private val logger: Logger,
) : BaseTracker(
    apiKey,
    repository,
    logger,
    ioDispatcher
) {

    override val baseUrl: String = "https://api.sdk-backend.example/api/v1/analytics/priority/"

    override suspend fun sendRequest(request: HttpRequest): String? {
        return httpClient.retryWithBackoff(
            logger, 3, 1000L, 32000L
        ) {
                httpClient.executeAndExtractJson(this.baseUrl, request)
        }
    }

    override fun shouldFlush(events: List<QueuedEvent>): Boolean = true
}
