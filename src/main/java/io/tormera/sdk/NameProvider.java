/*
 * Supplies a single name string through getName.
 */
package io.tormera.sdk;

public interface NameProvider {
    String getName();
}
