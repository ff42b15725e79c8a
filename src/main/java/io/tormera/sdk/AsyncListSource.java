/*
 * Exposes a Kotlin suspend function that loads a list of items.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AsyncListSource<T> {

    Object load(Continuation<? super List<T>> continuation);

}
