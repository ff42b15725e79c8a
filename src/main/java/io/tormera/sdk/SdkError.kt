/*
 * An exception tagged with a Type; INTERNAL_ERROR is its only type.
 */
package io.tormera.sdk

class SdkError(val type: Type, message: String? = null) : Exception(message) {
    enum class Type {
        INTERNAL_ERROR;

        val nameBeautified: String
            get() = name.toLowerCaseRoot()
    }
}
