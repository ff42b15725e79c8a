/*
 * Binds the generic AbstractStorage to StorableAdvertisingEvent rows, adding no members of its
 * own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

public abstract class AdvertisingEventDaoBase extends AbstractStorage<StorableAdvertisingEvent> {
}
