/*
 * Listener interface with one method, onEvent, which takes a WebviewEvent.
 */
package io.tormera.sdk;

public interface FlowListener {
    void onEvent(WebviewEvent event);
}
