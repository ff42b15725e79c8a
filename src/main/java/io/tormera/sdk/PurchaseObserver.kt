/*
 * Receives the list of products the user has purchased.
 */
package io.tormera.sdk

interface PurchaseObserver {
    fun onUserPurchasedProducts(products: List<TormeraPurchasedProduct>)
}
