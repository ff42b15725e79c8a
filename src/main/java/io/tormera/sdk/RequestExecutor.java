/*
 * Suspending execution of an HttpRequest into an HttpResponse; may throw SdkException.
 */
package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface RequestExecutor {
    Object execute(HttpRequest httpRequest, Continuation<? super HttpResponse> continuation) throws SdkException;
}
