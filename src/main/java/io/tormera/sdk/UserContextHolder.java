/*
 * Key-value store slot that gets and sets the UserContext.
 */
package io.tormera.sdk;

public interface UserContextHolder extends KeyValueStore {
    UserContext getUserContext();

    void setUserContext(UserContext userContext);
}
