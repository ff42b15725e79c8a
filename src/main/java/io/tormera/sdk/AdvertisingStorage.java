/*
 * Abstract storage fixed to StorableAdvertising elements; it declares nothing of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

public abstract class AdvertisingStorage extends AbstractStorage<StorableAdvertising> {
}
