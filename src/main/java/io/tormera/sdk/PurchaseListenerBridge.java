package io.tormera.sdk;

/**
 * Bridge interface for passing purchase events to the SDK.
 */
interface PurchaseListenerBridge {

    /**
     * Pass purchase products info to the SDK.
     */
    void onUserPurchasedProducts(String productsJson);

}
