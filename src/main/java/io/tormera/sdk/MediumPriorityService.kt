package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal class MediumPriorityService(
    apiKey: String,
    repository: DataSourceProvider,
    httpClient: RequestExecutor,
    logger: Logger3,
    ioDispatcher: CoroutineDispatcher,
) : BaseSdkService(apiKey, repository, ioDispatcher, httpClient, logger) {
    /**
     * Differs from BaseSdkService only by reporting MEDIUM priority.
     */
    override val priority = io.tormera.sdk.Priority.MEDIUM
}
