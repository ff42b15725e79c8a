/*
 * Reads and writes typed values by storage key; the caller chooses the type.
 */
package io.tormera.sdk;

public interface KeyValueStore {
    <T> T get(StorageKey key);
    <T> void set(StorageKey key, T value);
}
