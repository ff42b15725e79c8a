/*
 * Suspending resolution of an AssetRequest into a LocalAsset.
 */
package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface RequestHandler {
    Object handleRequest(AssetRequest request, Continuation<? super LocalAsset> continuation);
}
