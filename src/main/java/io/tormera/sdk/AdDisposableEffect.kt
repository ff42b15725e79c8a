package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class AdDisposableEffect(
    private val adRef: AdRef
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Each entry into composition gets a fresh AdDisposable bound to the same adRef.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = AdDisposable(adRef)
}

internal typealias AdRef = WebViewAd
internal typealias AdDisposable = WebViewPauseEffect
