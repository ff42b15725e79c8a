package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Uploads the stored analytics events of one [priority] to [baseUrl] in one batch (a JSON array
 * of [QueuedEvent], header `apiKey`) whenever [shouldFlush] allows it, and deletes the sent rows
 * once the upload succeeded. A failed upload keeps the rows for the next flush.
 */
abstract class BaseTracker(
    private val apiKey: String,
    private val repository: DataSourceProvider,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    abstract val baseUrl: String
    abstract val priority: Priority

    /** Gets every stored event, of any priority. */
    abstract fun shouldFlush(events: List<QueuedEvent>): Boolean

    abstract suspend fun sendRequest(request: HttpRequest): String?

    private val mutex = Mutex()

    suspend fun flush() = withContext(ioDispatcher) {
        mutex.withLock {
            val storage = repository.dataSource
            val events = storage.getAll()
            val batch = events.filter { it.priority == priority }
            if (batch.isEmpty() || !shouldFlush(events)) {
                return@withLock
            }
            val request = HttpRequest.Builder(
                url = baseUrl,
                headers = mapOf("apiKey" to apiKey),
                body = batch,
            ).build()
            try {
                sendRequest(request)
                storage.deleteByIds(batch.map { it.id })
                logger.d("flush - sent ${batch.size} $priority events")
            } catch (e: SdkException) {
                logger.w("flush - upload of ${batch.size} $priority events failed: ${e.message}")
            }
        }
    }
}
