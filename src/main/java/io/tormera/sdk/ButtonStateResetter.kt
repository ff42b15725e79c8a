/*
 * Called with an ad result; it returns every banner button to idle, but only when the click
 * happened online.
 */
package io.tormera.sdk

internal class ButtonStateResetter(
    private val isOffline: Boolean,
    private val roller: BannerAdRoller
) : Function1<AdResult, Unit> {
    override fun invoke(result: AdResult) {
        if (!isOffline) {
            roller.banners.forEach { it.adView.updateButtonState(PressState.IDLE) }
        }
    }
}
