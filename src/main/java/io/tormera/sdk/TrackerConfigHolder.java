/*
 * Keeps the latest TrackerConfigDTO in an AtomicReference: accept replaces it, and get reads it,
 * returning null until the first accept.
 */
package io.tormera.sdk;

import java.util.concurrent.atomic.AtomicReference;

public final class TrackerConfigHolder implements TrackerConfigProvider, Consumer<TrackerConfigDTO> {

    public AtomicReference<TrackerConfigDTO> value;

    public TrackerConfigHolder() {
        value = new AtomicReference<>();
    }

    @Override
    public TrackerConfigDTO get() {
        return value.get();
    }

    @Override
    public void accept(TrackerConfigDTO value) {
        this.value.set(value);
    }
}
