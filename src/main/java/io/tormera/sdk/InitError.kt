/*
 * An exception that carries a Type naming why initialization failed, plus an optional message.
 */
package io.tormera.sdk

class InitError(val type: Type, message: String? = null) : Exception(message) {
    enum class Type {
        INVALID_API_KEY,
        INVALID_API_KEY_FOR_BUNDLE_ID,
        INTERNAL_ERROR,
        INVALID_RESPONSE,
        NO_ADS_AVAILABLE;

        val nameBeautified: String
            get() = name.toLowerCaseRoot()
    }
}
