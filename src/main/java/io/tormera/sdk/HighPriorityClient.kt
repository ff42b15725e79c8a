package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal class HighPriorityClient(
    apiKey: String,
    repository: Repository,
    httpClient: HttpClient,
    logger: Logger,
    ioDispatcher: CoroutineDispatcher
) : BaseSdkService(apiKey, repository, ioDispatcher, httpClient, logger) {
    /**
     * Priority is the only thing this client changes from the base service.
     */
    override val priority: Priority = Priority.HIGHEST
}
