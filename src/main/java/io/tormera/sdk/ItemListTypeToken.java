/*
 * Gson type token capturing List of InAppPurchaseOfferDetails for generic deserialization.
 */
package io.tormera.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ItemListTypeToken extends TypeToken<List<? extends InAppPurchaseOfferDetails>> {
}
