package io.tormera.sdk

import kotlinx.coroutines.Job

/**
 * Sends stored ad tracker events to the attribution provider's postback URLs.
 */
internal interface AdTracker {
    fun isAppsFlyerUrl(url: String): Boolean

    fun buildReferrerParams(objectId: String): Map<String, String>

    suspend fun trackAppsFlyerEvents(events: List<Event>): Job?
}
