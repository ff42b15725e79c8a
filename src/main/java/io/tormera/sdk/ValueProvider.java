/*
 * Generic supplier whose get returns the current value of type T.
 */
package io.tormera.sdk;

public interface ValueProvider<T> {
    T get();
}
