/*
 * A ValueProvider specialised to String, with no members of its own.
 */
package io.tormera.sdk;

public interface StringProvider extends ValueProvider<String> {
}
