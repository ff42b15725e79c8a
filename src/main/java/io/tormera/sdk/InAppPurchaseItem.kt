/*
 * Adapts a loaded in-app purchase product carried by an ad into app-sheet asset fields, mapping
 * product id, icon and name and choosing buy or subscribe wording by product type. Price text
 * comes from the companion's buildPricingText, which reads the pricing phases of the first offer
 * and uses formatPeriod to turn ISO-8601 billing periods into unit words or counted durations. The
 * subtitle always shows that pricing text. The description shows it only for multi-phase offers
 * and otherwise falls back to the product subtitle.
 */
package io.tormera.sdk

import android.content.Context

internal abstract class InAppPurchaseItem(ad: Advertising) : AppSheetAssets {

    /**
     * The ad must carry a Product.Loaded. Any other product, or none, makes construction throw.
     */
    private val purchase = ad.inAppPurchase as Product.Loaded

    override val appName : String
        get() = purchase.productId
    open override val iconUrl: String?
        get() = purchase.iconUrl
    override val productName: String
        get() = purchase.name
    val productType: AssetType
        get() = purchase.type.toBillingType

    internal val phases: List<InAppPurchaseOfferDetails>
        get() = purchase.offers

    /**
     * Auto-renewable products get subscribe wording for the button and the price line; every other
     * type gets buy wording.
     */
    private val buttonTextRes : Int = if (purchase.type == ProductType.AUTO_RENEWABLE) R.string.subscribe else R.string.buy
    private val priceTextRes : Int = if (purchase.type == ProductType.AUTO_RENEWABLE) R.string.subscribe_for else R.string.buy_for

    /**
     * The getter builds a new lambda on each access, and the text is resolved only when a Context
     * is supplied.
     */
    override val ctaTextResolver: (Context) -> String?
        get() = { ctx ->
            ctx.getString(buttonTextRes)
        }

    override val subtitleResolver: (Context) -> String? =  { ctx ->
        buildPricingText(this, ctx)
    }

    // Pricing text for multi-phase offers, otherwise the subtitle when it differs from the display name
    val descriptionResolver: (Context) -> String? =  { ctx ->
        if (phases.first().pricingPhases.size > 1) {
            // Requires at least one offer, since first() throws on an empty list.
            buildPricingText(this, ctx)
        } else {
            // Yields null when the subtitle is blank or merely repeats the product name.
            purchase.subtitle.takeIf {
                !it.isNullOrBlank() && it != purchase.name
            }
        }
    }

    /**
     * Uses the first phase of the first offer, so with a free trial this is the trial's price.
     */
    private val fullPriceText get() = phases.first().pricingPhases.first().formattedPrice

    protected val longPriceText: (Context) -> String =  { ctx ->
        ctx.getString(priceTextRes, fullPriceText)
    }

    // Turns an ISO-8601 period such as "P3M" into "3 months", or just the unit word
    private fun formatPeriod(period: String, withCount: Boolean, forceSingular: Boolean): String {
        // matchEntire accepts only a single count and unit such as "P3M"; a combined period like
        // "P1Y2M" fails the match and is returned unchanged.
        return Regex("P(\\d+)([YMWD])").matchEntire(period)?.let {
            // A count too large for Int makes toIntOrNull return null, so the raw period string is
            // returned.
            val number = it.groupValues[1].toIntOrNull() ?: return period

            // forceSingular ignores the count, so "P3M" becomes "1 month", and without the count
            // that is just "month".
            val duration = when (it.groupValues[2]) {
                "Y" -> if (number != 1 && !forceSingular) "$number years" else "1 year"
                "M" -> if (number != 1 && !forceSingular) "$number months" else "1 month"
                "W" -> if (number != 1 && !forceSingular) "$number weeks" else "1 week"
                "D" -> if (number != 1 && !forceSingular) "$number days" else "1 day"
                else -> period
            }

            if (withCount) {
                duration
            } else {
                duration.split(" ")[1]
            }
        } ?: period
    }

    companion object {
        /**
         * For a single phase of $4.99 with "P1M", the result is "$4.99/month". A zero-price phase
         * shows only its formatted price, with no period.
         */
        fun buildPricingText(item: InAppPurchaseItem, ctx: Context): String {
            val phases = item.phases.first().pricingPhases
            val firstPhase = phases.first()

            return if (phases.size == 1) {
                // A phase with no billing period shows just its formatted price.
                firstPhase.billingPeriodCode?.let {
                    val period = item.formatPeriod(it, false, true)

                    if (firstPhase.priceMicroseconds == 0L) {
                        firstPhase.formattedPrice
                    } else {
                        "${firstPhase.formattedPrice}/$period"
                    }
                } ?: phases.first().formattedPrice

            } else {
                val secondPhase = phases[1]

                // With two or more phases, both billing periods must be non-null or !! throws.
                val firstPeriod = item.formatPeriod(firstPhase.billingPeriodCode!!, false, true)
                val secondPeriod = item.formatPeriod(secondPhase.billingPeriodCode!!, false, true)

                val initialPrice = if (firstPhase.priceMicroseconds == 0L) {
                    firstPhase.formattedPrice
                } else {
                    "${firstPhase.formattedPrice}/$firstPeriod"
                }

                val followingPrice = if (secondPhase.priceMicroseconds == 0L) {
                    secondPhase.formattedPrice
                } else {
                    "${secondPhase.formattedPrice}/$secondPeriod"
                }

                val firstPeriodDescription = item.formatPeriod(firstPhase.billingPeriodCode!!, true, false)

                // Three or more phases use the three-offer template, which is filled only from the
                // first two phases; its last argument is the second phase's counted period.
                if (phases.size == 2) {
                    ctx.getString(R.string.two_offers_pricing_description, initialPrice, firstPeriodDescription, followingPrice)
                } else {
                    val thirdPeriodDescription = item.formatPeriod(secondPhase.billingPeriodCode!!, true, false)
                    ctx.getString(R.string.three_offers_pricing_description, initialPrice, firstPeriodDescription, followingPrice, thirdPeriodDescription)
                }
            }
        }
    }
}
