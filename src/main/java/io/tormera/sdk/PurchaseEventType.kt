/*
 * Purchase event names, derived by purchaseStateName from the billing library's PURCHASED and
 * PENDING states.
 */
package io.tormera.sdk

import com.android.billingclient.api.Purchase

internal enum class PurchaseEventType(val eventName: String) {
    PURCHASED(purchaseStateName(Purchase.PurchaseState.PURCHASED)),
    PENDING(purchaseStateName(Purchase.PurchaseState.PENDING)),
}
