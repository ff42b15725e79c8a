/*
 * Compose DisposableEffect body that ignores its scope and returns, as the effect result, a
 * WebViewDisposer built from effectFactory.
 */
package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class DisposableEffectHandler(private val effectFactory: AppSheetImpl) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        return WebViewDisposer(effectFactory)
    }
}
