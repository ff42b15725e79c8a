package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Sends priority analytics to a fixed endpoint and accepts every batch of queued events.
 */
internal abstract class PriorityEventSender(
    apiKey: String,
    repository: DataSourceProvider,
    ioDispatcher: CoroutineDispatcher,
    private val httpClient: RequestExecutor,
    private val logger: Logger3,
) : BaseTracker(
    apiKey,
    repository,
    logger,
    ioDispatcher
) {

    override val endpointUrl: String = "https://api.sdk-backend.example/api/v1/analytics/priority/"

    override suspend fun sendWithRetry(request: HttpRequest): String? {
        // The retry count and the millisecond delays are fixed here, not configurable per request.
        return httpClient.retryWithBackoff(
            logger, 3, 1000L, 32000L
        ) {
                httpClient.executeAndExtractJson(this.endpointUrl, request)
        }
    }

    /**
     * Returns true for every batch, including an empty one.
     */
    override fun blockFilter(events: List<QueuedEvent>): Boolean = true
}
