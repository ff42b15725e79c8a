/*
 * Load outcome: loaded, not loaded, or invalid, with three billing-related invalid causes.
 */
package io.tormera.sdk;

public enum LoadState {
    LOADED,
    NOT_LOADED,
    INVALID,
    INVALID_BILLING_CONNECTION_ERROR,
    INVALID_BILLING_INTERNAL_ERROR,
    INVALID_MISSING_PRODUCT_DETAILS_ERROR
}
