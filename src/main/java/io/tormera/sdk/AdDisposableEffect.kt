package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class AdDisposableEffect(
    private val webViewAd: WebViewAd
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Each entry into composition gets a fresh WebViewPauseEffect bound to the same webViewAd.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = WebViewPauseEffect(webViewAd)
}
