/*
 * Returns one DetailedReasonFilter only when meta.isEventDetailedReasonEnabled is exactly false; a
 * null meta or null setting gives an empty list.
 */
package io.tormera.sdk

internal class ReasonRuleBuilder(private val configProvider: ConfigReader) {

    fun buildRules(): List<StringMatcher> {
        return mutableListOf<StringMatcher>().apply {
            // A missing setting counts as enabled
            if (configProvider.meta?.isEventDetailedReasonEnabled == false) {
                add(DetailedReasonFilter())
            }
        }
    }
}
