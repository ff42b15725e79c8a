/*
 * A factory function that ignores the context and returns the same WebView on every call.
 */
package io.tormera.sdk

import android.content.Context
import android.webkit.WebView

class WebViewProvider(private val webView: WebView) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return webView
    }
}
