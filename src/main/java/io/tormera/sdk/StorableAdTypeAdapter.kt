/*
 * Converts AdFlowParams to and from Gson JSON, using a "type" string to pick the subclass. manual
 * and automatic each carry one optional string field, while automatic_override carries none. The
 * three handled subclasses serialize to the same type strings that deserialize reads.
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

internal class StorableAdTypeAdapter : JsonSerializer<AdFlowParams>, JsonDeserializer<AdFlowParams> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): AdFlowParams {
        // A null element fails here with NullPointerException, and a non-object element makes
        // asJsonObject throw.
        val jsonObject = jsonElement!!.asJsonObject
        // A missing "type" key gives null, which fails on asString; an unknown type string throws
        // JsonParseException.
        return when (jsonObject["type"].asString) {
            "manual" -> AdFlowParams.ManualFlowParams(jsonObject["productId"]?.asString)
            "automatic" -> AdFlowParams.AutomaticFlowParams(jsonObject["ad_trigger_type"]?.asString)
            "automatic_override" -> AdFlowParams.OverrideFlowParams
            else -> throw JsonParseException("Unknown asset type")
        }
    }

    override fun serialize(
        src: AdFlowParams?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsonObject = JsonObject()
        when (src) {
            is AdFlowParams.OverrideFlowParams -> {
                jsonObject.addProperty("type", "automatic_override")
            }
            is AdFlowParams.AutomaticFlowParams -> {
                jsonObject.addProperty("type", "automatic")
                // addProperty with a null string writes JSON null for ad_trigger_type.
                jsonObject.addProperty("ad_trigger_type", src.adTriggerType)
            }

            is AdFlowParams.ManualFlowParams -> {
                jsonObject.addProperty("type", "manual")
                jsonObject.addProperty("productId", src.productId)
            }

            else -> {}
        }
        // Any other subclass, or null, serializes to an empty object, which deserialize cannot
        // read back.
        return jsonObject
    }
}
