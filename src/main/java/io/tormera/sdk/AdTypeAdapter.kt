/*
 * A Gson adapter that writes each asset variant as a JSON object with a "type" tag and at most one
 * field, and reads it back by switching on that tag. For example, AdvertisingAssetPath("a/b.mp4")
 * becomes {"type":"path","assetPath":"a/b.mp4"}, and AdvertisingAssetNone becomes {"type":"none"}.
 */
package io.tormera.sdk

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Stores an Advertising.AdvertisingAsset with a "type" tag of "error", "path" or "none";
 * deserialize reverses serialize.
 */
internal class AdTypeAdapter : JsonSerializer<Advertising.AdvertisingAsset>, JsonDeserializer<Advertising.AdvertisingAsset> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): Advertising.AdvertisingAsset {
        // A null element fails here with an exception instead of falling back to a default.
        val jsonObject = jsonElement!!.asJsonObject
        // The tag is matched exactly and is case-sensitive. Any other value, such as "Path",
        // throws JsonParseException.
        return when (jsonObject["type"].asString) {
            "error" -> Advertising.AdvertisingAsset.AdvertisingAssetError(jsonObject["errorMessage"].asString)
            "path" -> Advertising.AdvertisingAsset.AdvertisingAssetPath(jsonObject["assetPath"].asString)
            "none" -> Advertising.AdvertisingAsset.AdvertisingAssetNone
            else -> throw JsonParseException("Unknown asset type")
        }
    }

    override fun serialize(
        src: Advertising.AdvertisingAsset?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsonObject = JsonObject()
        when (src) {
            is Advertising.AdvertisingAsset.AdvertisingAssetError -> {
                jsonObject.addProperty("type", "error")
                jsonObject.addProperty("errorMessage", src.errorMessage)
            }

            is Advertising.AdvertisingAsset.AdvertisingAssetPath -> {
                jsonObject.addProperty("type", "path")
                jsonObject.addProperty("assetPath", src.assetPath)
            }

            is Advertising.AdvertisingAsset.AdvertisingAssetNone -> {
                jsonObject.addProperty("type", "none")
            }

            // A null source produces an empty object with no "type" tag.
            null -> {}
        }
        return jsonObject
    }
}
