package io.tormera.sdk;

public final class StringArrayConverter {
    /**
     * Null maps to null in both directions. Otherwise arrays round-trip through Gson JSON, e.g.
     * {"a","b"} becomes ["a","b"].
     */
    public final String fromStringArray(String[] strArr) {
        if (strArr == null) {
            return null;
        }
        return new GsonProvider().getGson().toJson(strArr);
    }

    public final String[] toStringArray(String str) {
        if (str == null) {
            return null;
        }
        return new GsonProvider().getGson().fromJson(str, String[].class);
    }
}
