/*
 * Base for services that broadcast values of type T to observers.
 */
package io.tormera.sdk

internal abstract class BaseService<T : Any>(
    logger: Logger,
) : ObserverRegistry<T>(
    logger,
)
