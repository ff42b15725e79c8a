/*
 * Immutable pair of ints, countdown and delay; equality, hashing and text form are all derived
 * from both, so instances with equal numbers are interchangeable as keys.
 */
package io.tormera.sdk;

public final class StorableAdSkip {
    public final int countdown;
    public final int delay;

    public StorableAdSkip(int countdown, int delay) {
        this.countdown = countdown;
        this.delay = delay;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StorableAdSkip)) return false;
        StorableAdSkip rhs = (StorableAdSkip) other;
        if (this.countdown != rhs.countdown) return false;
        return this.delay == rhs.delay;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself; for example, countdown 5 and delay 3 give
        // 5*31+3 = 158.
        int result = Integer.hashCode(this.countdown);
        return result * 31 + Integer.hashCode(this.delay);
    }

    @Override
    public String toString() {
        return "StorableAdSkip(" +
                "countdown=" + this.countdown + ", " +
                "delay=" + this.delay + ')';
    }
}
