/*
 * Two error-kind enums, each deriving a reason string from its constant name, and two exceptions
 * that carry one kind and an optional message.
 */
package io.tormera.sdk

enum class ApiErrorType {
    INVALID_API_KEY,
    INTERNAL_ERROR,
    INVALID_RESPONSE;

    val reason: String
        get() = name.toLowerCaseRoot()
}

enum class BillingErrorType {
    NO_ADS_AVAILABLE,
    GENERAL_ERROR;

    val reason: String
        get() = name.toLowerCaseRoot()
}

class ApiError(val type: ApiErrorType, message: String? = null) : Exception(message)

class ServiceError(val type: BillingErrorType, message: String? = null) : Exception(message)
