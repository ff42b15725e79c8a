/*
 * Keeps the latest string in an AtomicReference so that writes made by accept are visible to get
 * across threads; get returns null before any accept.
 */
package io.tormera.sdk;

import java.util.concurrent.atomic.AtomicReference;

public final class ValueHolder implements StringProvider, Consumer<String> {

    public AtomicReference<String> value;

    public ValueHolder() {
        value = new AtomicReference<>();
    }

    @Override
    public String get() {
        return value.get();
    }

    @Override
    public void accept(String value) {
        this.value.set(value);
    }
}
