package io.tormera.sdk

/**
 * Adapts the ad's advertising into an InAppPurchaseItem for createProduct.
 */
internal class AdController(ad: Advertising) : InAppPurchaseItem(ad), TdExtension
