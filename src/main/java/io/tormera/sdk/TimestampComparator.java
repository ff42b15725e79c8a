package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares two Advertising instances via their config timestamps in descending order
 */
public final class TimestampComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Second is passed first, so newer timestamps sort first; T must be Advertising or a
        // ClassCastException follows.
        return ComparisonsKt.compareValues(
                ((Advertising) second).getConfig().getCpi(),
                ((Advertising) first).getConfig().getCpi());
    }
}
