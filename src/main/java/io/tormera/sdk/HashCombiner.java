/*
 * (hash + offset) * multiplier in wrapping int math; "a", 1, 31 gives 3038.
 */
package io.tormera.sdk;

public final class HashCombiner {

    public static int combine(String value, int offset, int multiplier) {
        return (value.hashCode() + offset) * multiplier;
    }
}
