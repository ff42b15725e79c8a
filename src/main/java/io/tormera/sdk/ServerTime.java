/*
 * Holds a server timestamp that Gson fills from the JSON field server_timestamp. Equality, hash
 * and text form depend only on that long.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class ServerTime {

    /**
     * There is no setter, so the value arrives only through Gson's field access; when the JSON
     * lacks the field it stays 0.
     */
    @SerializedName("server_timestamp")
    private long timestamp;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Also rejects null, because instanceof is false for null.
        if (!(other instanceof ServerTime)) {
            return false;
        }
        return this.timestamp == ((ServerTime) other).timestamp;
    }

    public int hashCode() {
        return Long.hashCode(this.timestamp);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ServerTime(timestamp=");
        stringBuilder.append(this.timestamp);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
