/*
 * Function object that removes leading and trailing whitespace from a string.
 */
package io.tormera.sdk

internal object TrimStringMapper : (String) -> String {

    override fun invoke(value: String) = value.trim()
}
