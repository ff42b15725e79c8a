/*
 * Final class declaring no members or behaviour.
 */
package io.tormera.sdk;

public final class EmptyMarker {
}
