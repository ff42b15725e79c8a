/*
 * Sets up PriorityEventSender for one fixed priority level.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The superclass takes ioDispatcher before httpClient, so the arguments are passed in a different
 * order than they are declared here.
 */
internal class MediumPriorityService(
    apiKey: String,
    repository: DataSourceProvider,
    httpClient: RequestExecutor,
    logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : PriorityEventSender(apiKey, repository, ioDispatcher, httpClient, logger) {
    /**
     * Differs from PriorityEventSender only by reporting MEDIUM priority.
     */
    override val priority = io.tormera.sdk.Priority.MEDIUM
}
