/*
 * Describes analytics events as a name, a string payload, a string-list payload and a priority,
 * and builds the SDK's fixed events. Nested objects hold ready-made instances or factories for
 * initialization success, show completion and purchases, and the companion builds the failed and
 * confirmed purchase events. The purchase events share one PurchaseAnalyticData whose toPayload
 * map is merged with keys specific to each event, all at HIGHEST priority. Equality and hashing
 * cover all four fields, so two events built from the same values compare equal.
 */
package io.tormera.sdk

import com.android.billingclient.api.Purchase
import java.util.Locale

/**
 * An event built without a priority argument gets LOWEST; the purchase events pass HIGHEST
 * explicitly.
 */
internal class AnalyticEventMeta constructor(
    val name: String,
    val payload: Map<String, String?> = emptyMap(),
    val stringListPayload: Map<String, List<String>> = emptyMap(),
    val priority: Priority = Priority.LOWEST
) {
    object InitializeEvents {
        val marker = InitializeMarker()
        val initializeSuccess = AnalyticEventMeta("initialize_success")

        class InitializeMarker
    }

    object ShowEvents {
        val completeFactory = ShowCompleteFactory()

        class ShowCompleteFactory {
            // A null reason still leaves the key in the payload with a null value, so create()
            // gives {reason=null} rather than an empty map.
            fun create(
                reason: String? = null
            ) = AnalyticEventMeta(
                name = "show_complete",
                payload = mapOf(
                    "reason" to reason
                )
            )
        }
    }

    object PurchaseEvents {
        val purchaseFactory = PurchaseEventFactory()

        data class PurchaseAnalyticData constructor(
            val productId: String,
            val type: AssetType?,
            val isDuringAd: Boolean,
            val wasAdvertised: Boolean?,
            val isFirstTime: Boolean,
            val isHistoric: Boolean
        ) {
            // Every value becomes a string. A null type gives "unknown", and wasAdvertised gives
            // "true", "false", or "" when null. For example, wasAdvertised = null with isFirstTime
            // = true gives was_advertised="" and first_time="true".
            fun toPayload() = mapOf(
                "product" to productId,
                "type" to (type?.value ?: "unknown"),
                "first_time" to isFirstTime.toString(),
                "during_ad" to isDuringAd.toString(),
                "was_advertised" to (wasAdvertised ?: "").toString(),
                "historical_purchase" to isHistoric.toString()
            )
        }

        class PurchaseEventFactory {
            /**
             * The event name always comes from the PURCHASED state, whatever the state argument
             * is; state only goes into the payload. With map +, right-hand keys would win on a
             * clash, but none of these keys overlap with toPayload's. assumed_formatted_price is
             * rounded to two decimals with an English locale, so 3.456 becomes "3.46" with a dot
             * on any device locale.
             */
            fun create(
                purchaseData: PurchaseAnalyticData,
                token: String,
                state: String,
                time: Long,
                quantity: Int,
                assumedPrice: String?,
                assumedFormattedPrice: Double?,
                currencyCode: String?,
                assumedPriceAmountMicros: Long?
            ) = AnalyticEventMeta(
                name = purchaseStateName(Purchase.PurchaseState.PURCHASED),
                payload = purchaseData.toPayload() + mapOf(
                    "purchase_token" to token,
                    "purchase_timestamp" to time.toString(),
                    "state" to state,
                    "currency_code" to currencyCode,
                    "assumed_price" to assumedPrice,
                    "assumed_formatted_price" to "%.2f".format(Locale.ENGLISH, assumedFormattedPrice),
                    "assumed_price_amount_micros" to assumedPriceAmountMicros.toString(),
                    "quantity" to quantity.toString()
                ),
                priority = Priority.HIGHEST
            )
        }
    }

    companion object {
        /** "purchase_failed" at HIGHEST priority: the purchase data, its token and why it failed. */
        @Suppress("FunctionName")
        fun PurchaseFailed(
            data: PurchaseEvents.PurchaseAnalyticData,
            purchaseToken: String,
            reason: String,
            detailedReason: String,
        ) = AnalyticEventMeta(
            name = "purchase_failed",
            payload = data.toPayload() + mapOf(
                "purchase_token" to purchaseToken,
                "reason" to reason,
                "detailed_reason" to detailedReason
            ),
            priority = Priority.HIGHEST
        )

        /** "purchase_confirmed" at HIGHEST priority: the purchase data and its token. */
        @Suppress("FunctionName")
        fun PurchaseConfirmed(
            data: PurchaseEvents.PurchaseAnalyticData,
            purchaseToken: String,
        ) = AnalyticEventMeta(
            name = "purchase_confirmed",
            payload = data.toPayload() + mapOf("purchase_token" to purchaseToken),
            priority = Priority.HIGHEST
        )
    }

    override fun toString() =
        "AnalyticEventMeta(name=${name}, payload=$payload, stringListPayload=$stringListPayload, priority=$priority)"

    /**
     * Compares the same four fields that hashCode mixes, so equal events always have equal hashes,
     * for example as map keys or in sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticEventMeta) return false
        if (name != other.name) return false
        if (payload != other.payload) return false
        if (stringListPayload != other.stringListPayload) return false
        if (priority != other.priority) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + payload.hashCode()
        result = 31 * result + stringListPayload.hashCode()
        result = 31 * result + priority.hashCode()
        return result
    }
}
