/*
 * Matches only the detailed_reason key, for single and list values alike, and ignores the values.
 */
package io.tormera.sdk

internal class DetailedReasonFilter : StringMatcher {
    override fun matches(key: String, value: String?) = key == "detailed_reason"
    override fun matchesAny(key: String, value: List<String>) = key == "detailed_reason"
}
