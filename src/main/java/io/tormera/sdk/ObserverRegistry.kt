/*
 * Keeps a thread-safe map of callbacks keyed by random UUIDs. register returns a Subscription
 * whose block removes that one callback, and dispatch calls each registered callback with the
 * value.
 */
package io.tormera.sdk

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

open class ObserverRegistry<T>(
    private val logger: Logger
) {
    protected val observers = ConcurrentHashMap<String, (T) -> Unit>()

    // Holds the action that unregisters the observer
    class Subscription(val block: () -> Unit)

    fun register(block: (T) -> Unit): Subscription {
        val identifier = UUID.randomUUID().toString()
        logger.d { "register - identifier = $identifier" }
        observers[identifier] = block
        return Subscription {
            logger.d { "unregister" }
            observers.remove(identifier)
        }
    }

    fun dispatch(value: T) {
        // ConcurrentHashMap iteration is weakly consistent, so a callback added or removed during
        // dispatch may or may not be called.
        observers.forEach { (_, block) -> block(value) }
    }
}
