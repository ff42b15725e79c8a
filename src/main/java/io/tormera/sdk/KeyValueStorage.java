package io.tormera.sdk;

/**
 * The key-value store of the SDK's preferences, as its consumers receive it.
 */
public interface KeyValueStorage extends KeyValueStore {
}
