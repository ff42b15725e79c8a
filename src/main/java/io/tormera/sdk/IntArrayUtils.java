/*
 * Provides a decrement that rejects zero, and copies of the leading elements of a fixed
 * eight-value sequence.
 */
package io.tormera.sdk;

public final class IntArrayUtils {
    public static final int[] sequence = new int[]{1,2,3,4,5,6,7,8};

    public static final int decrement(int i) {
        // 0 is not a valid value here
        if (i == 0) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        return i-1;
    }

    public static final int[] copyPrefix(int count) {
        int[] dst = new int[count];
        // For example, copyPrefix(3) yields {1,2,3}, and a count above 8 throws.
        System.arraycopy(sequence, 0, dst, 0, count);
        return dst;
    }
}
