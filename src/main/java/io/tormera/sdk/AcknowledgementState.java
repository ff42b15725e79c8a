/*
 * Three states declared in order, so their ordinals run 0 to 2.
 */
package io.tormera.sdk;

public enum AcknowledgementState {
    INITIAL,
    ACKNOWLEDGED,
    DONE
}
