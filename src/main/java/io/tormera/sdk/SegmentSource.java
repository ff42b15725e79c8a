/*
 * Provides the Advertising list and returns the entries that match a predicate.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface SegmentSource extends ValueProvider<List<? extends Advertising>> {
    List<Advertising> filter(Function1<Advertising, Boolean> predicate);
}
