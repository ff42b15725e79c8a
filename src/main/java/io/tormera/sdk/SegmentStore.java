/*
 * Stores Advertising segments: inserting, reloading and removing run suspend-style, while the
 * pending, active and expired lists come back synchronously; as a Releasable store, it can also be
 * released.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SegmentStore extends Releasable {
  Object insertSegments(List<Advertising> segments, Continuation<? super Unit> continuation);
  Object reloadSegments(Continuation<? super Unit> continuation);
  Object removeSegments(List<Advertising> segments, Continuation<? super Unit> continuation);
  List<Advertising> getPendingSegments();
  List<Advertising> getActiveSegments();
  List<Advertising> getExpiredSegments();
}
