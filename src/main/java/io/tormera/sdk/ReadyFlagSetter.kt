/*
 * Allows skipping on the owning AdViewModel by setting isSkipAllowed to true.
 */
package io.tormera.sdk

internal class ReadyFlagSetter internal constructor(
    private val owner: AdViewModel
) {
    fun setReady() { owner.isSkipAllowed.value = true }
}
