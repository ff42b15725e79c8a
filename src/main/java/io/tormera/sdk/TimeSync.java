/*
 * Holds a Gson-serializable snapshot of a server timestamp and three monotonic values, with value
 * semantics: equality, hashing and the printed form cover all four fields. The server and reset
 * timestamps are final. The last-event timestamp and the addition are not final, but only the
 * constructor assigns them in this class, so a changed snapshot is built through the constructor
 * or through copy.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class TimeSync {

    @SerializedName("server_timestamp")
    private final long serverTimestamp;

    @SerializedName("monotonic_timestamp_at_reset")
    private final long monotonicTimestampAtReset;

    /**
     * Not final, unlike the two fields above, yet no method here assigns it after construction.
     */
    @SerializedName("monotonic_timestamp_at_last_event")
    private long monotonicTimestampAtLastEvent;

    @SerializedName("monotonic_addition")
    private long monotonicAddition;

    /**
     * Takes each value as given, with no range checks, so zero or negative timestamps are
     * accepted.
     */
    public TimeSync(long serverTimestamp, long monotonicTimestampAtReset, long monotonicTimestampAtLastEvent, long monotonicAddition) {
        super();
        this.serverTimestamp = serverTimestamp;
        this.monotonicTimestampAtReset = monotonicTimestampAtReset;
        this.monotonicTimestampAtLastEvent = monotonicTimestampAtLastEvent;
        this.monotonicAddition = monotonicAddition;
    }

    /** Copies the given instance; bits set in the mask keep the original value of that field. */
    public static TimeSync copy(TimeSync timeSync, long serverTimestamp, long monotonicTimestampAtReset, long monotonicTimestampAtLastEvent, long monotonicAddition, int mask) {
        // Bit 1 is serverTimestamp, 2 the reset timestamp, 4 the last-event timestamp and 8 the
        // addition. For example, mask 13 keeps every field except the reset timestamp, which takes
        // monotonicTimestampAtReset.
        return new TimeSync((mask & 1) != 0 ? timeSync.serverTimestamp : serverTimestamp, (mask & 2) != 0 ? timeSync.monotonicTimestampAtReset : monotonicTimestampAtReset, (mask & 4) != 0 ? timeSync.monotonicTimestampAtLastEvent : monotonicTimestampAtLastEvent, (mask & 8) != 0 ? timeSync.monotonicAddition : monotonicAddition);
    }

    public final long getMonotonicTimestampAtLastEvent() {
        return this.monotonicTimestampAtLastEvent;
    }

    public final long getMonotonicTimestampAtReset() {
        return this.monotonicTimestampAtReset;
    }

    public final long getServerTimestamp() {
        return this.serverTimestamp;
    }

    public final long getMonotonicAddition() {
        return this.monotonicAddition;
    }

    /**
     * Compares all four longs field by field; an object of any other type, or null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof TimeSync) {
            TimeSync other = (TimeSync) o;
            if (this.serverTimestamp != other.serverTimestamp) return false;
            if (this.monotonicTimestampAtReset != other.monotonicTimestampAtReset) return false;
            if (this.monotonicTimestampAtLastEvent != other.monotonicTimestampAtLastEvent) return false;
            return this.monotonicAddition == other.monotonicAddition;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the four Long hashes with multiplier 31, so equal snapshots hash equally; for
        // example fields 1, 0, 0, 0 give ((1 × 31 + 0) × 31 + 0) × 31 + 0 = 29791.
        return ((Long.hashCode(this.serverTimestamp) * 31 + Long.hashCode(this.monotonicTimestampAtReset)) * 31 + Long.hashCode(this.monotonicTimestampAtLastEvent)) * 31 + Long.hashCode(this.monotonicAddition);
    }

    @Override
    public String toString() {
        // Labels the addition as monotonicAdditionBetweenReboots, a name that differs from both
        // its field name and its JSON key.
        return StringBuilders.newStringBuilder("TimeSync(serverTimestamp=").append(this.serverTimestamp).append(", monotonicTimestampAtReset=").append(this.monotonicTimestampAtReset).append(", monotonicTimestampAtLastEvent=").append(this.monotonicTimestampAtLastEvent).append(", monotonicAdditionBetweenReboots=").append(this.monotonicAddition).append(')').toString();
    }
}
