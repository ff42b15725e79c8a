/*
 * Converts a String array to a JSON string and back with Gson, passing null through unchanged in
 * both directions.
 */
package io.tormera.sdk;

public final class StringArrayConverter {
    public final String fromStringArray(String[] array) {
        if (array == null) {
            return null;
        }
        // A new GsonProvider is created on each call.
        return new GsonProvider().getGson().toJson(array);
    }

    public final String[] toStringArray(String json) {
        if (json == null) {
            return null;
        }
        return new GsonProvider().getGson().fromJson(json, String[].class);
    }
}
