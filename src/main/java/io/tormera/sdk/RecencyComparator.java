package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders Advertising items newest timestamp first. Any element that is not Advertising fails the
 * cast.
 */
public final class RecencyComparator<T> implements Comparator {
    // Descending order: the second argument is compared against the first.
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Advertising) second).getConfig().getCpi(), ((Advertising) first).getConfig().getCpi());
    }
}
