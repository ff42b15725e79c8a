/*
 * Suspending-style storage interface: each method takes a Kotlin Continuation and returns Object,
 * either saving or clearing AdFlowParams or loading Capabilities for them.
 */
package io.tormera.sdk;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionStorage extends ValueProvider {
    Object saveFlowParams(AdFlowParams flowParams, Continuation<? super Unit> continuation);

    Object clearFlowParams(AdFlowParams flowParams, Continuation<? super Unit> continuation);

    Object loadCapabilities(AdFlowParams flowParams, Continuation<? super Capabilities> continuation);
}
