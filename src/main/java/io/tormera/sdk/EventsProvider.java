package io.tormera.sdk;

/**
 * Exposes the EventService; GameSession inherits this accessor.
 */
public interface EventsProvider {
    EventService getEvents();
}
