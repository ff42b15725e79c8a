/*
 * Gson type token for the same list type as ItemListTypeToken.
 */
package io.tormera.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ItemsListTypeToken extends TypeToken<List<? extends InAppPurchaseOfferDetails>> {
}
