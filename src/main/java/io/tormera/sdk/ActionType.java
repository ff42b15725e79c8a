/*
 * Enumerates three action kinds: primary, secondary and install.
 */
package io.tormera.sdk;

public enum ActionType {
    PRIMARY,
    SECONDARY,
    INSTALL,
}
