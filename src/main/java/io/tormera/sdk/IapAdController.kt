/*
 * Combines InAppPurchaseItem for an Advertising with AdHandler, adding no members.
 */
package io.tormera.sdk

internal class IapAdController(ad: Advertising) : InAppPurchaseItem(ad), AdHandler
