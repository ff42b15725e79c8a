package io.tormera.sdk

/**
 * HIGHEST-priority events whose arrival uploads the normal analytics buffer at once.
 */
internal enum class PriorityEventType(val eventName: String) {
    PURCHASE_INITIATED("purchase_initiated"),
    PURCHASE_SUCCEEDED("purchase_succeeded"),
    PURCHASE_PENDING("purchase_pending"),
    PURCHASE_FAILED("purchase_failed"),
    PURCHASE_CONFIRMED("purchase_confirmed"),
}
