/*
 * Single-method callback that accepts a value and returns nothing.
 */
package io.tormera.sdk;

public interface Consumer<T> {
    void accept(T value);
}
