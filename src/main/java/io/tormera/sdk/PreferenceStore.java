/*
 * Adds boolean flags by string key and clearing to the key-value store.
 */
package io.tormera.sdk;

public interface PreferenceStore extends KeyValueStore {

    void setFlag(String key, boolean value);

    boolean hasFlag(String key);

    void clear();
}
