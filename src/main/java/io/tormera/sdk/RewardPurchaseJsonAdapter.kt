/*
 * Converts a Product to and from a Gson JsonObject, handling only the Loaded variant in both
 * directions. Reading turns any missing or malformed field into one IllegalStateException, and
 * writing uses the same keys as reading. Offers go through the Gson context, so their element
 * type's own adapters apply.
 */
package io.tormera.sdk

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

internal class RewardPurchaseJsonAdapter : JsonSerializer<Product>, JsonDeserializer<Product> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Product {
        // This sits outside the try, so null input throws NullPointerException and is not wrapped.
        val jsonObject = json!!.asJsonObject
        try {
            val productId = jsonObject["productId"]?.asString!!
            // The type string must equal an enum constant name exactly; otherwise first throws,
            // which is caught below.
            val productType = jsonObject["type"]?.asString
                ?.let { type -> ProductType.values().first { it.name == type } }!!
            val iconUrl = jsonObject["iconUrl"].asString
            val displayName = jsonObject["name"]?.asString!!
            // description may be absent, but an explicit JSON null there still throws from
            // asString and is caught below.
            val description = jsonObject["description"]?.asString
            // The TypeToken keeps the List<InAppPurchaseOfferDetails> element type that erasure would lose.
            val offers = context!!.deserialize<List<InAppPurchaseOfferDetails>>(
                jsonObject["offers"],
                object : TypeToken<List<InAppPurchaseOfferDetails>>() {}.type
            )

            return Product.Loaded(
                productId,
                productType,
                iconUrl,
                displayName,
                description,
                offers
            )
        } catch (e: Exception) {
            // Every failure in the try ends here with this fixed message.
            throw IllegalStateException("deserialize - Reward InAppPurchase should always be Loaded")
        }
    }

    override fun serialize(
        reward: Product?,
        typeOfT: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Null or any Product other than Loaded is rejected.
        return (reward as? Product.Loaded)?.run {
            JsonObject().apply {
                addProperty("productId", productId)
                // Written as the enum name, the form that deserialize looks up.
                addProperty("type", type.name)
                addProperty("iconUrl", iconUrl)
                addProperty("name", name)
                addProperty("description", subtitle)
                // context!! requires calling through Gson, which supplies the context.
                add("offers", context!!.serialize(offers))
            }
        } ?: throw IllegalStateException("serialize - Reward InAppPurchase should always be Loaded")
    }
}
