package io.tormera.sdk;

/**
 * A class with no members; only its type can be referenced.
 */
public final class Placeholder {
}
