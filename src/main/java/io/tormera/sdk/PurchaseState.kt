package io.tormera.sdk

import com.android.billingclient.api.Purchase

/**
 * Lowercased form of [purchaseStateToString].
 */
internal fun purchaseStateName(state: Int): String =
    purchaseStateToString(state).lowercase()

/**
 * Event name for a purchase state; only purchased and pending states are mapped,
 * any other value throws.
 */
internal fun purchaseStateToString(state: Int): String =
    when (state) {
        // purchaseStateName lowercases these, e.g. PURCHASED gives "purchase_succeeded";
        // UNSPECIFIED_STATE falls to the throwing branch.
        Purchase.PurchaseState.PURCHASED -> "PURCHASE_SUCCEEDED"
        Purchase.PurchaseState.PENDING -> "PURCHASE_PENDING"
        else -> throw NullPointerException()
    }
