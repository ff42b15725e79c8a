/*
 * Specializes the abstract storage base for stored analytic events and adds no members.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

public abstract class AnalyticEventStore extends AbstractStorage<StorableAnalyticEvent> {
}
