package io.tormera.sdk;

/**
 * The outcome of a store launch: onSuccess once the page is open, onError with the reason
 * otherwise.
 */
public interface StoreLaunchCallback {
    void onSuccess();

    void onError(String error);
}
