/*
 * Shows an HTML ad from a local file in a WebView and reports its progress to an AdViewHandler.
 * show builds and configures the WebView, reads the file, loads the markup, then calls onStart and
 * setPosition(0, 1). createOverlayContent then embeds the stored WebView in Compose, so show must
 * run first or an error is reported. A tap on a Play Store details link is reported as a TAP
 * action and sets a flag, and the next resume finishes the ad. hide drops the handler and destroys
 * the WebView, so later calls do nothing.
 */
package io.tormera.sdk

import android.app.Activity
import android.util.AndroidRuntimeException
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import java.io.IOException
import java.net.URI

public class WebViewAd internal constructor(
    private val url: String,
    private val logger: Logger,
) : AdOverlay, FlowListener {

    /**
     * This is assigned only when show completes its setup block. It is null before show, after
     * hide, and when the ad file cannot be read.
     */
    @JvmField
    internal var webView: WebView? = null
    /**
     * This is set in show and cleared in hide. Every call on it uses a safe call, so callbacks
     * that arrive after hide are dropped.
     */
    private var playerListener: AdViewHandler? = null

    /**
     * This is set when a store link is intercepted and consumed by the next resume.
     */
    private var openedStore = false

    override fun show(playerListener: AdViewHandler, activity: Activity) {
        logger.log()
        this.playerListener = playerListener

        try {
            // If building or setting up the WebView throws AndroidRuntimeException, the catch
            // below logs and calls hide.
            webView = WebView(activity).also {
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // JavaScript and DOM storage are enabled for the ad page's scripts. Media may
                // start without a user gesture.
                it.settings.javaScriptEnabled = true
                it.settings.domStorageEnabled = true
                it.settings.mediaPlaybackRequiresUserGesture = false

                it.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        logger.d("onPageFinished - url = $url")
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        logger.e("onReceivedError - request = ${request?.url}, method - ${request?.method}")
                        logger.e("onReceivedError - error - [${error?.errorCode}] ${error?.description}")
                        super.onReceivedError(view, request, error)

                        // This overload can be called for failed subresource requests as well as
                        // the main page. Each failure reports ERROR_WHILE_SHOWING.
                        this@WebViewAd.playerListener?.showError(ShowError(ShowError.Type.ERROR_WHILE_SHOWING))
                    }

                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): WebResourceResponse? {
                        logger.d("shouldInterceptRequest - request = ${request?.url}, method - ${request?.method}")

                        // Any URL ending in htmljsbridge.js, whatever its host, is served from the
                        // bundled raw resource as JavaScript. A null request stringifies to "null"
                        // and falls through. A null context yields null, which lets the WebView
                        // load the request normally.
                        return if (request?.url.toString().endsWith("htmljsbridge.js")) {
                            view?.context?.resources?.openRawResource(R.raw.htmljsbridge)?.let { stream ->
                                WebResourceResponse(
                                    "text/javascript",
                                    "UTF-8",
                                    stream
                                )
                            }
                        } else {
                            super.shouldInterceptRequest(view, request)
                        }
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        val url = request?.url?.toString()
                        logger.d("shouldOverrideUrlLoading - url = $url")

                        return if (url != null && url.contains("/play.google.com/store/apps/details")) {
                            openedStore = true
                            this@WebViewAd.playerListener?.show(activity, AdAction.TAP)
                            true
                        } else {
                            false
                        }
                    }
                }

                WebViewBridge(
                    Logger("di"),
                    this,
                    it
                )

                val html = try {
                    // The ad url must be a file URI. Read errors leave html null.
                    File(URI(url)).readText()
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
                if (html == null) {
                    this.playerListener?.showError(ShowError(ShowError.Type.MEDIA_FILE_NOT_FOUND))
                    // This returns from show() itself, so webView is never assigned and
                    // onStart/setPosition are skipped; the new WebView is destroyed.
                    it.destroy()
                    return
                }

                // With a null base URL the page's base is about:blank, so relative references in
                // the HTML do not resolve against the file's folder.
                it.loadDataWithBaseURL(
                    null,
                    html,
                    "text/html",
                    "UTF-8",
                    null
                )
            }

            logger.d("show")
            // Position 0 of 1 marks the start. The store-tap path in resume later sets 1 of 1.
            this.playerListener?.onStart()
            this.playerListener?.setPosition(0f, 1f)
        } catch (ex: AndroidRuntimeException) {
            logger.log()
            // hide clears the handler first, so no error is reported to it on this path.
            hide()
        }
    }

    override fun pause() {
        logger.d("pause")
        webView?.onPause()
    }

    override fun resume() {
        logger.d("resume")

        // This runs once, on the first resume after a store tap. Clearing the flag keeps later
        // resumes from finishing again.
        if (openedStore) {
            openedStore = false
            // The position is set to 1 of 1 before onFinish, so the handler sees a completed ad.
            playerListener?.setPosition(1f, 1f)
            playerListener?.onFinish()
        }

        // This runs after the finish check on every resume. It does nothing once hide has nulled
        // webView.
        webView?.onResume()
    }

    override fun setMuted(muted: Boolean) {
        logger.d("setVisible")
    }

    override fun hide() {
        logger.d("hide")

        // The handler is cleared before teardown so that WebViewClient callbacks fired during
        // destroy find it null.
        playerListener = null

        webView?.let {
            it.setOnTouchListener(null)
            it.stopLoading()
            it.onPause()
            it.destroy()
        }
        // After this, createOverlayContent takes its error branch and pause, resume and a repeated
        // hide are no-ops.
        webView = null
    }

    @Composable
    override fun createOverlayContent(visible: Boolean): @Composable () -> Unit {
        logger.log()
        // The lambda checks webView when it composes. The stored WebView is shown if present;
        // otherwise showError is called during composition.
        return {
            val shown = webView?.let { webView ->
                Box(Modifier.fillMaxSize()) {
                    AndroidView(
                        factory = WebViewProvider(webView),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .testTag("mraidView_TormeraAd")
                    )
                }
            } ?: playerListener?.showError(ShowError(ShowError.Type.ERROR_WHILE_SHOWING))
            // shown is Unit when the Box is composed, or else showError's result or null. It keys
            // the effect, so the effect restarts when the branch changes.
            DisposableEffect(shown, AdDisposableEffect(this@WebViewAd))
        }
    }

    /**
     * Bridge events are only logged here.
     */
    override fun onEvent(event: WebviewEvent) {
        logger.d("onEvent - event = $event")
    }
}
