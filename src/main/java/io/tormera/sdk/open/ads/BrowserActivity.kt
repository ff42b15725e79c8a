/*
 * Shows a web page in a Compose screen. open() starts the activity with the address as a string
 * extra, and onCreate hands its content to BrowserScaffold. showBrowser renders either a
 * no-connection text or a WebView with a spinner over it. The WebView's client writes page start
 * and finish into isLoading, a Compose state the activity owns. The spinner itself follows only
 * the loading parameter that showBrowser is given.
 */
package io.tormera.sdk.open.ads

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.tormera.sdk.R
import io.tormera.sdk.ServiceContainer

/**
 * The SDK's browser screen: shows the page whose address comes in [BROWSER_URL_EXTRA].
 */
class BrowserActivity : ComponentActivity() {
    /**
     * Starts true, so the page counts as loading before the WebView reports its first
     * onPageStarted; being Compose state, the callbacks' writes recompose whatever reads it.
     */
    val isLoading = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BrowserScaffold(this) }
    }

    /**
     * The page in a WebView with a progress indicator while [loading]; offline, only the
     * no-connection text.
     */
    @Composable
    fun showBrowser(url: String, loading: Boolean) {
        // Because of remember, the connection is read once while this composable stays in
        // composition: a connection that drops or returns later does not switch between the text
        // and the WebView.
        val isOnline = remember { ServiceContainer.connectionManager(this).state.connected }
        if (!isOnline) {
            Text(
                text = stringResource(R.string.browser_no_connection),
                modifier = Modifier.padding(24.dp).testTag("browserNoConnection_BrowserActivity"),
                color = Color.Black
            )
            // Returning here means that offline no WebView is created and url is never loaded.
            return
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // The factory runs only when the view is first created, and there is no update block,
            // so url is loaded once; a later recomposition with another url does not reload the
            // page.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                isLoading.value = true
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                isLoading.value = false
                            }
                        }
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize().testTag("browserWebView_BrowserActivity")
            )
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }

    companion object {
        const val BROWSER_URL_EXTRA = "BROWSER_URL_EXTRA"

        fun open(context: Context, url: String) {
            // No intent flags are added; the address is read back under the same BROWSER_URL_EXTRA
            // key.
            context.startActivity(Intent(context, BrowserActivity::class.java).putExtra(BROWSER_URL_EXTRA, url))
        }
    }
}
