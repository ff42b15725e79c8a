/*
 * Declares no fields or behavior, only a public no-argument constructor.
 */
package io.tormera.sdk;

public final class EventMarker {

    public EventMarker() {
    }
}
