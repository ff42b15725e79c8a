/*
 * Compose disposable-effect result that clears Lottie's composition cache for the held context.
 * This happens when the effect leaves composition or its keys change.
 */
package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectResult;

import com.airbnb.lottie.LottieCompositionFactory;

public final class LottieCacheCleaner implements DisposableEffectResult {
    public final Context context;

    public LottieCacheCleaner(Context context) {
        this.context = context;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        LottieCompositionFactory.clearCache(this.context);
    }
}
