/*
 * Keeps ad activity communication objects in a process-wide concurrent map keyed by their id, so
 * an activity can get back the one whose id its launching intent carries. A communication must be
 * added before its intent is looked up, and reset drops every entry.
 */
package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

internal object AdCommunicationRegistry {
    private val logger = Logger(ClassNameUtil.getSimpleClassName(AdCommunicationRegistry::class.java))
    private val communicationsById = ConcurrentHashMap<String, AdActivityCommunication>()

    class CommunicationLookup internal constructor() {
        fun findCommunication(intent: Intent): AdActivityCommunication {
            // Throws IllegalStateException when the intent has no id extra, or when nothing was
            // added under that id.
            return communicationsById[
                    intent.getStringExtra("AD_ACTIVITY_ID_INTENT_KEY") ?: run {
                        throw IllegalStateException("Ad activity communication id null")
                    }
            ] ?: run {
                throw IllegalStateException("Communication for ad null")
            }
        }
    }

    val lookup = CommunicationLookup()

    fun addCommunication(communication: AdActivityCommunication) {
        communicationsById[communication.id] = communication
    }

    fun lookupCommunication(intent: Intent): AdActivityCommunication = lookup.findCommunication(intent)

    fun reset() {
        communicationsById.clear()
    }
}
