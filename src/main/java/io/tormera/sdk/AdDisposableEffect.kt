package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class AdDisposableEffect(
    private val adRef: WebViewAd
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Each entry into composition gets a fresh WebViewPauseEffect bound to the same adRef.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = WebViewPauseEffect(adRef)
}
