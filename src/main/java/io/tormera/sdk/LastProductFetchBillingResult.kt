/*
 * Holds a billing response code and optional message in a form Gson can write and read, compared
 * by value.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class LastProductFetchBillingResult(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastProductFetchBillingResult) return false

        if (code != other.code) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the code itself, so code 3 with a null message hashes to 3 × 31 + 0 = 93.
        var result = code
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LastProductFetchBillingResult(" +
            "code=$code, " +
            "message=$message" +
            ")"
    }

}
