package io.tormera.sdk

/**
 * Why a request's result could not be used; [text] is the start of the exception message.
 */
internal enum class FailureReason(private val text: String) {
    DATA_SERIALIZATION_FAILED("Data serialization failed");

    fun text(): String = text
}
