/*
 * A ValueProvider specialised to UserContext, with no members of its own.
 */
package io.tormera.sdk;

public interface UserContextProvider extends ValueProvider<UserContext> {
}
