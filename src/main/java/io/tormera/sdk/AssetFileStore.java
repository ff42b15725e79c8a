/*
 * Suspending file store addressed by a string key: store an input stream with its content type,
 * look a file up by key and name, or delete by key.
 */
package io.tormera.sdk;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AssetFileStore {
    Object deleteByKey(String key, Continuation<? super Unit> continuation);

    Object lookupByName(String key, String name, Continuation<? super StoredFile> continuation);

    Object storeFile(String key, InputStream inputStream, String contentType, Continuation<? super StoredFile> continuation) throws IOException;
}
