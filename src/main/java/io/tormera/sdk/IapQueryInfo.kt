/*
 * Pairs a billing result with the items a query returned, compared by value over both.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult

internal class IapQueryInfo<T>(
    val billingResult: BillingResult,
    val items: List<T>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The check uses a star projection because T is erased, so instances of different T with
        // equal contents compare equal.
        if (other !is IapQueryInfo<*>) return false

        if (billingResult != other.billingResult) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = billingResult.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "IapQueryInfo(" +
            "billingResult=$billingResult, " +
            "items=$items" +
            ")"
    }

}
