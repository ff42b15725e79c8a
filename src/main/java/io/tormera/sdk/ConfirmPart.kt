/*
 * Runs a suspending BillingResult call, logs its response code through the owner's logger, and
 * returns the result only when it is not OK, otherwise null.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

internal class ConfirmPart(
    val block: suspend () -> BillingResult,
    val owner: PurchaseConfirmer,
) {
    suspend operator fun invoke(): BillingResult? =
        block().also {
            owner.logger.d("confirmPart - responseCode = " + it.responseCodeName())
        }.takeIf { it.responseCode != BillingClient.BillingResponseCode.OK }
}
