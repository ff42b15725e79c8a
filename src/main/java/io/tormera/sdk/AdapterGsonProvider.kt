/*
 * Builds a Gson instance whose advertising-asset and Product parsing go through custom type
 * adapters.
 */
package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal class AdapterGsonProvider {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Advertising.AdvertisingAsset::class.java, AdTypeAdapter())
        .registerTypeAdapter(Product::class.java, RewardPurchaseJsonAdapter())
        .create()
}
