/*
 * Four priority levels, each built with an integer from 1 to 99.
 */
package io.tormera.sdk;

public enum Priority {
    HIGHEST(1),
    MEDIUM(5),
    LOWEST(10),
    IGNORE(99);

    Priority(int value) {

    }
}
