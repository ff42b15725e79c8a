/*
 * Immutable Gson-mapped tracker settings, a long timeout and an int limit; equality, hashing and
 * the printed form use both fields.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class TrackerConfigDTO {

    @SerializedName("timeout")
    private final long timeout;

    @SerializedName("limit")
    private final int limit;

    /**
     * Stores both values unchecked, so zero or negative values pass through.
     */
    public TrackerConfigDTO(long timeout, int limit) {
        super();
        this.timeout = timeout;
        this.limit = limit;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An object of another type, or null, returns false.
        if (o instanceof TrackerConfigDTO) {
            TrackerConfigDTO other = (TrackerConfigDTO) o;
            if (this.timeout != other.timeout) return false;
            return this.limit == other.limit;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For timeout 2 and limit 3 the hash is 2 × 31 + 3 = 65.
        return Long.hashCode(this.timeout) * 31 + Integer.hashCode(this.limit);
    }

    @Override
    public String toString() {
        return StringBuilders.newStringBuilder("TrackerConfigDTO(timeout=").append(this.timeout).append(", limit=").append(this.limit).append(')').toString();
    }
}
