/*
 * initialize must run before render. It creates the WebView on mainDispatcher, loads the target's
 * store page and suspends until the main frame finishes or fails, returning the state. render
 * shows that same view, or reports NOT_FOUND when there is none or it failed; dispose destroys it.
 * state is shared by the WebView callbacks, render and dispose.
 */
package io.tormera.sdk

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * One app sheet: the target app's store page, preloaded in a WebView and shown on an ad screen.
 */
internal class AppSheetImpl(
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
) : AdManager {
    val id: String = UUID.randomUUID().toString()
    var webView: WebView? = null
    override var state: AppSheetState = AppSheetState.LOADING

    override suspend fun initialize(context: Context, baseAppTarget: BaseAppTarget): AppSheetState =
        withContext(mainDispatcher) {
            state = AppSheetState.LOADING
            // Only the first finish or main-frame error resumes; later callbacks still update
            // state but skip resuming, because isActive is then false.
            suspendCancellableCoroutine<AppSheetState> { continuation ->
                val view = WebView(context)
                view.settings.javaScriptEnabled = true
                view.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // Only LOADING turns into LOADED, so a FAILED set by a main-frame error is
                        // kept if the page still reports finished.
                        if (state == AppSheetState.LOADING) state = AppSheetState.LOADED
                        if (continuation.isActive) continuation.resume(state)
                    }

                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        // Failures of images, scripts and other subresources are ignored; only a
                        // failed main document fails the sheet.
                        if (request?.isForMainFrame != true) return
                        logger.e("initialize - [${error?.errorCode}] ${error?.description}")
                        state = AppSheetState.FAILED
                        if (continuation.isActive) continuation.resume(state)
                    }
                }
                webView = view
                view.loadUrl("https://play.google.com/store/apps/details?id=${baseAppTarget.appName}")
            }
        }

    override fun dispose() {
        // FAILED afterwards makes a later render report NOT_FOUND instead of using a destroyed
        // view.
        webView?.destroy()
        webView = null
        state = AppSheetState.FAILED
    }

    @Composable
    override fun render(cutoutHelper: CutoutHelper, onAdAction: (AdAction) -> Unit, onError: (ErrorCode) -> Unit) {
        val view = webView
        if (view == null || state == AppSheetState.FAILED) {
            // LaunchedEffect keyed on Unit calls onError once after composition, not during it.
            LaunchedEffect(Unit) { onError(ErrorCode.NOT_FOUND) }
            return
        }
        // Written during every composition, so state reads SHOWING while the view is on screen.
        state = AppSheetState.SHOWING
        DisposableEffect(view, DisposableEffectHandler(this))
        AndroidView(factory = GestureWebViewFactory(LocalContext.current, view, onAdAction), modifier = Modifier.fillMaxSize())
    }

    companion object {
        /** Wraps a script so that loadUrl runs it in the page. */
        @JvmStatic
        fun toJavascriptUrl(appSheet: AppSheetImpl, script: String): String {
            appSheet.logger.d("toJavascriptUrl - ${appSheet.id}")
            return "javascript:(function() {$script})()"
        }
    }
}
