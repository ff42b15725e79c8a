/*
 * Compose disposal result that pauses the holder's WebView, if present, when the effect leaves
 * composition.
 */
package io.tormera.sdk;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;

public final class WebViewPauseEffect implements DisposableEffectResult {

    public final WebViewAd holder;

    public WebViewPauseEffect(WebViewAd holder) {
        this.holder = holder;
    }

    @Override
    public void dispose() {
        WebView wv = holder.webView;
        // Pausing is skipped when the holder has no WebView.
        if (wv != null) {
            wv.onPause();
        }
    }

}
