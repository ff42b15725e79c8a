package io.tormera.sdk;

/**
 * SDK connection status events.
 */
public enum ConnectionEvent {

    /**
     * Exactly two outcomes, so a switch over this enum needs only these cases.
     */
    ON_CONNECTED,

    ON_CONNECTION_FAILED;

}
