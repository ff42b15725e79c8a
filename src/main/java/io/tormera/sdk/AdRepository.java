/*
 * Groups events, data sources and release with accessors for stored state and segments.
 */
package io.tormera.sdk;

public interface AdRepository extends EventsProvider, DataSourceProvider, Releasable {
    StorableEntryDao getState();
    SegmentStore getSegments();
}
