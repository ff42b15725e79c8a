/*
 * Filters an Advertising list suspend-style and resolves to the kept list.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface SegmentFilter {
  Object filterSegments(List<Advertising> list, Continuation<? super List<Advertising>> continuation);
}
