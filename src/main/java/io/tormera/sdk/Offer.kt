package io.tormera.sdk

/**
 * One offer of an in-app purchase product.
 */
internal typealias Offer = InAppPurchaseOfferDetails
