/*
 * Measures milliseconds since startTime, a public field that callers set; while it is zero the
 * timer counts as not started, so reading the elapsed time throws.
 */
package io.tormera.sdk;

public final class ElapsedTimer {
    public long startTime;

    public final long getElapsedMillis() {
        if (this.startTime == 0L) {
            throw new IllegalStateException("Not started yet");
        }
        return System.currentTimeMillis() - this.startTime;
    }
}
