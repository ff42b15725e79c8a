/*
 * Counts session-depth events, one entry per event name plus each distinct combination of
 * differentiator payload values. track drops names not on the configured (or default) list, then
 * under the mutex finds or creates the matching entry and raises its "count". get hands out the
 * backing list itself, not a copy.
 */
package io.tormera.sdk

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EventTrackerImpl(private val configProvider: ConfigReader) : EventListProvider {
    private val mutex = Mutex()
    private val events = mutableListOf<MutableMap<String, Any?>>()

    override fun get(): List<Map<String, Any?>> = events

    override suspend fun track(event: SessionDepthAnalyticEvent) {
        val sessionDepthEvents = configProvider.get()?.sessionDepthEvents ?: arrayListOf(
            "mediation_ad_revenue",
            "playback_start",
            "cr_click",
            "show_complete",
        )
        val sessionDepthDifferentiators = configProvider.get()?.sessionDepthDifferentiators ?: arrayListOf(
            "ad_type",
        )
        // Events not on the list return before the mutex is taken, so they never create an entry.
        if (!sessionDepthEvents.contains(event.name)) return
        mutex.withLock {
            val entry = findOrCreateEntry(
                event = event.name,
                keys = sessionDepthDifferentiators,
                payload = event.payload
            )
            val cnt = (entry["count"] as? Int) ?: 0
            entry["count"] = cnt + 1
        }
    }

    fun findOrCreateEntry(
        event: String,
        keys: List<String>,
        payload: Map<String, Any?>
    ): MutableMap<String, Any?> {
        // Example: with keys ["ad_type"], a "cr_click" payload with ad_type "banner" matches only
        // an entry holding "banner"; a key missing from both payload and entry compares null to
        // null and matches.
        val existingEntry = events.find { entry ->
            entry["event"] == event && keys.all { key ->
                entry[key] == payload[key]
            }
        }

        // A new entry starts at count 0 and copies only differentiator keys present in the
        // payload; track then raises the count to 1.
        return existingEntry ?: mutableMapOf<String, Any?>().apply {
            put("event", event)
            put("count", 0)
            payload.filterKeys { it in keys }.forEach {
                put(it.key, it.value)
            }
            events.add(this)
        }
    }
}
