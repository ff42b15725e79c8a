/*
 * Two connectivity states, online and offline.
 */
package io.tormera.sdk;

public enum ConnectionState {

    ONLINE,

    OFFLINE,
}
