package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * Sealed class hierarchy defining how an ad flow was initiated.
 */
internal sealed class AdFlowParams {
    abstract fun toParams(): Map<String, String>

    /**
     * Automatic flow.
     *
     * @property adTriggerType Optional trigger type; `null` if absent.
     */
    class AutomaticFlowParams(
        @SerializedName("ad_trigger_type") val adTriggerType: String? = null
    ) : AdFlowParams() {
        // The trigger key is left out entirely when adTriggerType is null, rather than sent empty.
        override fun toParams(): Map<String, String> {
            return mutableMapOf(
                "ad_flow_source" to "automatic"
            ).apply {
                adTriggerType?.let { put("ad_trigger_type", it) }
            }
        }
    }

    /**
     * Automatic flow whose trigger type is reported as "override".
     */
    object OverrideFlowParams : AdFlowParams() {
        /**
         * Gives the same map as AutomaticFlowParams("override").toParams().
         */
        override fun toParams(): Map<String, String> {
            return mapOf(
                "ad_flow_source" to "automatic",
                "ad_trigger_type" to "override"
            )
        }
    }

    /**
     * Manual flow.
     *
     * @property productId Product identifier associated with this ad request,
     * if any.
     */
    class ManualFlowParams(@SerializedName("productId") val productId: String?) :
        AdFlowParams() {
        override fun toParams(): Map<String, String> {
            val map = mutableMapOf<String, String>(
                "ad_flow_source" to "manual"
            )
            // called_product_id is sent only when a product ID is present.
            productId?.let { map["called_product_id"] = it }
            return map
        }
    }
}
