/*
 * Wraps a comparator so that pairs it calls equal are ordered by their AdUnit order field instead.
 * Both arguments are cast to AdUnit only when the wrapped result is zero.
 */
package io.tormera.sdk

class TieBreakComparator<T : Any>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return when (val result = comparator.compare(o1, o2)) {
            0 -> compareValues((o1 as AdUnit).order, (o2 as AdUnit).order)
            else -> result
        }
    }
}
