package io.tormera.sdk

/**
 * successful is true for Completed and Success and false for Cancelled, Pending and Error.
 */
sealed class AdResult(
    val successful: Boolean,
) {
    object Completed : AdResult(successful = true)
    data class Success(
        val monetizationId: String? = null,
        val monetizationToken: String? = null,
        val monetizationQuantity: Int? = null
    ) : AdResult(successful = true)
    object Cancelled : AdResult(successful = false)
    object Pending : AdResult(successful = false)
    data class Error(
        val error: String,
        val message: String,
    ) : AdResult(successful = false)
}
