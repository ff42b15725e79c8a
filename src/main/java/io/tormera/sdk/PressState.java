/*
 * Press state: idle, or pressed while offline or while online.
 */
package io.tormera.sdk;

public enum PressState {
    IDLE,
    OFFLINE_PRESSED,
    ONLINE_PRESSED,
}
