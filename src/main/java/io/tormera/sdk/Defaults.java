/*
 * Empty final class: no fields or methods are declared in it.
 */
package io.tormera.sdk;

public final class Defaults {
}
