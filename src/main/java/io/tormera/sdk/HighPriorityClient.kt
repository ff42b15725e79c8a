/*
 * A PriorityEventSender that forwards its arguments, reordered to the base constructor's order,
 * and reports Priority.HIGHEST.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal class HighPriorityClient(
    apiKey: String,
    repository: DataSourceProvider,
    httpClient: RequestExecutor,
    logger: Logger,
    ioDispatcher: CoroutineDispatcher
) : PriorityEventSender(apiKey, repository, ioDispatcher, httpClient, logger) {
    override val priority: Priority = Priority.HIGHEST
}
