/*
 * Provides locale-independent lowercasing and converts any Throwable into one of the SDK error
 * types. Each converter keeps an existing instance of its target type and otherwise wraps the
 * message as INTERNAL_ERROR.
 */
package io.tormera.sdk

import java.util.Locale

internal fun String.toLowerCaseRoot(): String {
    // Locale.ROOT keeps results the same on every device, unaffected by rules such as Turkish
    // dotted I.
    return this.lowercase(Locale.ROOT)
}

internal fun Throwable.toInitError(): InitError {
    // A null message is passed through unchanged.
    return this as? InitError ?: InitError(InitError.Type.INTERNAL_ERROR, message)
}

internal fun Throwable.toShowError(): ShowError {
    return this as? ShowError ?: ShowError(ShowError.Type.INTERNAL_ERROR, message)
}

internal fun Throwable.toSdkError(): SdkError {
    return this as? SdkError ?: SdkError(SdkError.Type.INTERNAL_ERROR, message)
}
