/*
 * Gson type token for List<? extends InAppPurchaseOfferDetails>, so the generic element type
 * survives erasure when decoding.
 */
package io.tormera.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AdvertisingListType extends TypeToken<List<? extends InAppPurchaseOfferDetails>> {
}
