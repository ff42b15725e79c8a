package io.tormera.sdk;

/**
 * Useful extensions for reducing the bulk of StringBuilder
 *
 */
public final class StringBuilders {
    public StringBuilders() {}

    /**
     * Creates a new StringBuilder that contains the given value as the starting value
     *
     */
    public static StringBuilder newStringBuilder(String name) {
        // Uses append(String), so a null name yields the text "null".
        return new StringBuilder().append(name);
    }
}
