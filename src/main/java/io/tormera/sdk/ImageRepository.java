/*
 * Gets a local image directly, or fetches one suspend-style by path.
 */
package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface ImageRepository {
    LocalImage getResource(String path);

    Object fetchResource(String path, Continuation<? super LocalImage> continuation);
}
