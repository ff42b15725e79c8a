/*
 * Empty marker interface with no members.
 */
package io.tormera.sdk;

public interface Marker {
}
