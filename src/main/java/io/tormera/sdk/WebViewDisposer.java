/*
 * Disposal hook for an app sheet's WebView. When the effect is disposed it sets the sheet state to
 * LOADED, stops and pauses page videos through JavaScript, detaches the touch listener and pauses
 * the WebView.
 */
package io.tormera.sdk;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;

public final class WebViewDisposer implements DisposableEffectResult {
    public final AppSheetImpl webViewHolder;

    public WebViewDisposer(AppSheetImpl appSheetImpl) {
        this.webViewHolder = appSheetImpl;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        final WebView webView = this.webViewHolder.getWebView();
        // Nothing is done when getWebView returns null.
        if (webView != null) {
            this.webViewHolder.setState(AppSheetState.LOADED);
            // Stop looping and pause every video element still in the page.
            webView.loadUrl(AppSheetImpl.toJavascriptUrl(this.webViewHolder, "var videos = document.getElementsByTagName(\"video\");for (var i = 0; i < videos.length; i++) {   videos[i].loop = false; videos[i].pause();}"));
            // Removes the touch handler so later touches are not passed to it.
            webView.setOnTouchListener(null);
            // Pauses the WebView's processing without destroying it.
            webView.onPause();
        }
    }
}
