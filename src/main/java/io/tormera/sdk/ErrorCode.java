/*
 * Two error codes: not found and internal error.
 */
package io.tormera.sdk;

public enum ErrorCode {

    NOT_FOUND,

    INTERNAL_ERROR,
}
