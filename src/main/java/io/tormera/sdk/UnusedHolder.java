/*
 * Empty final class declaring no fields or methods.
 */
package io.tormera.sdk;

public final class UnusedHolder {
}
