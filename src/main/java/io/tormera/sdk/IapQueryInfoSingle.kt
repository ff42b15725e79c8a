/*
 * Pairs a Play Billing query result with the single item it returned.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult

data class IapQueryInfoSingle<T>(
    val billingResult: BillingResult,
    val item: T,
)
