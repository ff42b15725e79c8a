/*
 * Recurrence kinds with fixed int codes: 1 infinite, 2 finite, 3 none.
 */
package io.tormera.sdk;

public enum RecurrenceType {
    INFINITE_RECURRING(1),
    FINITE_RECURRING(2),
    NON_RECURRING(3);

    public final int value;

    private RecurrenceType(int i) {
        this.value = i;
    }
}
