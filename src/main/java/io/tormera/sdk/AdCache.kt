/*
 * Keeps ads in a concurrent map keyed by id, so inserting an existing id replaces that entry and
 * removal matches by id alone.
 */
package io.tormera.sdk

import java.util.concurrent.ConcurrentHashMap

internal class AdCache: SegmentSource, AdCacheReader {

    private val adsByKey: MutableMap<String, Advertising> = ConcurrentHashMap()

    override fun insertAll(data: List<Advertising>) {
        data.forEach { adsByKey[it.id] = it }
    }

    override fun clear() {
        adsByKey.clear()
    }

    /**
     * Returns a fresh list copy, so later inserts don't change it.
     */
    override val ads: List<Advertising> get() = adsByKey.values.toList()

    override fun get(): List<Advertising> = ads

    override fun filter(predicate: (Advertising) -> Boolean): List<Advertising> =
        adsByKey.values.filter(predicate)

    override fun removeAll(data: List<Advertising>) {
        data.forEach { adsByKey.remove(it.id) }
    }
}
