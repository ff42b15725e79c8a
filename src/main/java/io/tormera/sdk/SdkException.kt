/*
 * Exceptions whose message is the given text, a numeric code as a string, or a reason's text.
 */
package io.tormera.sdk

public sealed class SdkException(override val message: String) : Exception(message) {

    internal class MessageException(message: String) : SdkException(message)

    internal class CodeException(code: Int) : SdkException(code.toString())

    internal class ReasonException(
        reason: FailureReason,
        message: String?,
    ) : SdkException(buildString {
        /**
         * A null message gives the reason text alone; otherwise the reason text is followed by ":
         * " and the message.
         */
        append(reason.text())
        message?.let { message ->
            append(": ")
            append(message)
        }
    })
}
