/*
 * Single-method contract for anything that can be dismissed.
 */
package io.tormera.sdk;

public interface Dismissable {
    void dismiss();
}
