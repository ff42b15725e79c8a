/*
 * show places the overlay on an activity through an AdViewHandler; createOverlayContent returns
 * its Compose content for a visibility flag.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.runtime.Composable

interface AdOverlay {
    @Composable
    fun createOverlayContent(visible: Boolean): @Composable () -> Unit

    fun hide()

    fun pause()

    fun resume()

    fun setMuted(muted: Boolean)

    fun show(adViewHandler: AdViewHandler, activity: Activity)
}
