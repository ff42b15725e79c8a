/*
 * Decides when queued analytics events should be flushed and sends each flush request to a fixed
 * endpoint. shouldFlush first flushes at once for any HIGHEST-priority event whose lowercased name
 * matches a PriorityEventType. Otherwise it counts only events at this tracker's own priority
 * against the cached limit and timeout. sendRequest returns the raw response body as a string.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AnalyticsTracker(
    apiKey: String,
    repository: DataSourceProvider,
    private val httpClient: RequestExecutor,
    private val trackerCache: TrackerConfigProvider,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : BaseTracker(
    apiKey,
    repository,
    logger,
    ioDispatcher,
) {
    override val baseUrl: String = "https://api.analytics-service.example/api/v1/analytics/"
    override val priority: Priority = Priority.LOWEST

    override fun shouldFlush(events: List<QueuedEvent>): Boolean {
        if (events.any { event ->
                event.priority == Priority.HIGHEST &&
                    PriorityEventType.values().any { it.eventName == event.name.lowercase(Locale.ROOT) }
            }) {
            logger.i { "Flushing analytics events as there is a priority event" }
            return true
        }
        // Only LOWEST-priority events count toward the limit and the age check; HIGHEST events
        // without a matching name are ignored here.
        val filtered = events.filter { it.priority == priority }

        // When the cache holds no config, these built-in defaults are used instead.
        val cached = trackerCache.get() ?: TrackerConfigDTO(30, 20)
        val limitReached = filtered.size >= cached.limit

        val isTimeToSend = if (filtered.isNotEmpty()) {
            // Deadline is the last filtered event's timestamp plus timeout minutes, e.g. timeout
            // 30 adds 30 * 1000 * 60 = 1,800,000 ms.
            val limitTime = filtered.last().timestamp.parseIso8601ToDate().time + cached.timeout * 1000 * 60
            val limitDate = Calendar.getInstance(Locale.ENGLISH).apply { timeInMillis = limitTime }.time
            logger.i { "limitDate = $limitDate" }
            Date().after(limitDate)
        } else {
            false
        }
        // Either condition alone triggers a flush; an empty list can only flush through the limit
        // check.
        if (isTimeToSend || limitReached) {
            return true
        }
        logger.w { "Analytics events buffer is below the limit and not expired (events count = ${filtered.size})" }
        return false
    }

    override suspend fun sendRequest(request: HttpRequest): String {
        val response = httpClient.execute(request)
        return response.body.string()
    }
}
