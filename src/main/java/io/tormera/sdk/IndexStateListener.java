/*
 * Callback reporting a boolean state change for a given index.
 */
package io.tormera.sdk;

public interface IndexStateListener {
    void onStateChanged(int index, boolean state);
}
