/*
 * Renders the in-app browser screen on a white full-size surface, closing the activity when no URL
 * was passed.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun BrowserScaffold(activity: BrowserActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White
    ) {
        val url = activity.intent.getStringExtra(BrowserActivity.BROWSER_URL_EXTRA)
        // A missing or empty URL extra finishes the activity instead of loading a page.
        if (url.isNullOrEmpty()) {
            activity.finish()
        } else {
            activity.showBrowser(url, activity.isLoading.value)
        }
    }
}
