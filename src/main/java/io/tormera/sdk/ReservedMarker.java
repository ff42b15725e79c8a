/*
 * Final class with no fields, methods or behaviour.
 */
package io.tormera.sdk;

public final class ReservedMarker {
}
