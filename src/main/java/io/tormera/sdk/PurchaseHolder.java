/*
 * Key-value store slot for reading and writing PurchaseStorageData.
 */
package io.tormera.sdk;

public interface PurchaseHolder extends KeyValueStore {
    PurchaseStorageData getPurchase();

    void setPurchase(PurchaseStorageData purchaseStorageData);
}
