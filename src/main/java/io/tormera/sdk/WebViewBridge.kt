/*
 * Lets page JavaScript send JSON messages to the app. Construction enables scripts and registers
 * this object on the web view. Each postMessage call parses its string with Gson into a
 * WebviewEvent for the listener.
 */
package io.tormera.sdk

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson

internal class WebViewBridge(
    private val logger: Logger,
    private val listener: FlowListener,
    webView: WebView
) {

    init {
        webView.settings.javaScriptEnabled = true
        // Page scripts reach this object as window.TormeraSDKBridge, so the name must match
        // theirs.
        webView.addJavascriptInterface(this, "TormeraSDKBridge")
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        try {
            val event: WebviewEvent = Gson().fromJson(message, WebviewEvent::class.java)
            listener.onEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
