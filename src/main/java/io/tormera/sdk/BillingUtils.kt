/*
 * Turns Play Billing response codes into retry decisions and readable names, maps asset types to
 * billing product types, and fails a pending continuation when the client is not set up. The
 * BillingResult extensions hand their code to the plain Int functions isRetryableCode and
 * responseCodeName, so both paths give the same answer for the same code.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

@Suppress("TooGenericExceptionCaught", "SwallowedException")
internal inline fun <Z> CancellableContinuation<Z>.resumeWithNotInitialized() {
    try {
        // Resuming with a BillingException makes the awaiting coroutine throw it at its suspension
        // point instead of receiving a value.
        if (!this.isCompleted) {
            this.resumeWithException(BillingException("Client not initialized"))
        }
    } catch (e: IllegalStateException) {} // the continuation may already have been resumed
}

internal infix fun String.debug(logger: Logger) = logger.d(this)

fun BillingResult.responseCodeName(): String {
    return responseCodeName(this.responseCode)
}

/**
 * Any code other than OK counts as an error, including USER_CANCELED and ITEM_ALREADY_OWNED.
 */
fun BillingResult.isBillingError(): Boolean = responseCode != BillingResponseCode.OK

fun BillingResult.isRetryable(): Boolean {
    return isRetryableCode(this.responseCode)
}

fun AssetType.toBillingTypeString(): String = when (this) {
    AssetType.CONSUMABLE -> BillingClient.ProductType.INAPP
    AssetType.AUTO_RENEWABLE -> BillingClient.ProductType.SUBS
}

/**
 * Only these four codes are retryable, so USER_CANCELED or DEVELOPER_ERROR return false.
 */
fun isRetryableCode(code: Int): Boolean {
    return when (code) {
        BillingResponseCode.ERROR,
        BillingResponseCode.SERVICE_DISCONNECTED,
        BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingResponseCode.NETWORK_ERROR -> true
        else -> false
    }
}

/**
 * Any code not matched by a branch returns "unknown".
 */
fun responseCodeName(code: Int): String {
    return when (code) {
        BillingResponseCode.OK -> "ok"
        BillingResponseCode.USER_CANCELED -> "user_canceled"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "service_unavailable"
        BillingResponseCode.BILLING_UNAVAILABLE -> "billing_unavailable"
        BillingResponseCode.ITEM_UNAVAILABLE -> "item_unavailable"
        BillingResponseCode.DEVELOPER_ERROR -> "developer_error"
        BillingResponseCode.ERROR -> "error"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "item_already_owned"
        BillingResponseCode.ITEM_NOT_OWNED -> "item_not_owned"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "feature_not_supported"
        BillingResponseCode.NETWORK_ERROR -> "network_error"
        BillingResponseCode.SERVICE_DISCONNECTED -> "service_disconnected"
        -36 -> "feature_deprecated"
        -37 -> "product_data_for_type_missing"
        -38 -> "billing_not_ready"
        -39 -> "unknown_billing_issue"
        else -> "unknown"
    }
}
