package io.tormera.sdk;

/**
 * Exposes the EventService; AdRepository inherits this accessor.
 */
public interface EventsProvider {
    EventService getEvents();
}
