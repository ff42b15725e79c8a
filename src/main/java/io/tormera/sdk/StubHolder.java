/*
 * Final class that declares nothing.
 */
package io.tormera.sdk;

public final class StubHolder {
}
