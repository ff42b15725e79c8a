/*
 * Suspending filter that takes TypedIdentifier items and returns a list of them.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface BillingItemFilter {
    Object filterItems(List<? extends TypedIdentifier> list, Continuation<? super List<? extends TypedIdentifier>> continuation);
}
