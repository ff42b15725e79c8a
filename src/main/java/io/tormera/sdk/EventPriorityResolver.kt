/*
 * Maps an analytics event name to a priority using lists held in MetaCache.
 */
package io.tormera.sdk

import io.tormera.sdk.Priority.HIGHEST
import io.tormera.sdk.Priority.IGNORE
import io.tormera.sdk.Priority.LOWEST
import io.tormera.sdk.Priority.MEDIUM

internal class EventPriorityResolver(private val metaCache: MetaCache) : ResponseFactory {

    override fun process(event: AnalyticEventMeta): Priority? {
        val priorities = metaCache.get()?.eventsPriority ?: return null

        // Lists are tried from highest to ignore, so a name in several gets the first match; a
        // null list is skipped, and no match yields null.
        return when {
            priorities.highest?.contains(event.name) == true -> HIGHEST
            priorities.medium?.contains(event.name) == true -> MEDIUM
            priorities.lowest?.contains(event.name) == true -> LOWEST
            priorities.ignore?.contains(event.name) == true -> IGNORE
            else -> null
        }
    }

}
