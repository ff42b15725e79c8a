/*
 * Builds the fullscreen ad screen: the player content, with either the HTML layer or the native
 * overlay bar on top. A remembered TouchTracker decides whether the HTML layer is active. Its
 * fallback sends a tracking event and switches the session render mode to native. Taps reach
 * performAction only while tracking is inactive and the touch lies inside the safe zone for the ad
 * position.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag

@Composable
internal fun AdActivityContent(
    activity: Activity,
    viewModel: AdViewModel,
    cutoutHelper: CutoutHelper,
    html: String?
) {
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one tracker across recompositions instead of building a new one on every
    // redraw.
    val touchTracker = remember {
        TouchTracker(
            htmlAvailable = html != null,
            scope = coroutineScope,
            logger = Logger(logTag(TouchTracker::class.java)),
            timeoutMillis = 2000L,
            onFallback = { reason, detail ->
                val eventSender = viewModel.communication.events.sender()
                val event = TrackingEvent(
                    "html_overlay_fallback",
                    mapOf("reason" to reason.value, "detailed_reason" to detail)
                )
                eventSender.send(event, viewModel.communication.session)
                viewModel.communication.session.renderMode = RenderMode.NATIVE
            }
        )
    }
    // This value is captured once per composition and used both for the layer choice and for
    // AdStatusEffect, while the touch handler reads the live value at tap time.
    val touchActive = touchTracker.touchActive.value

    val overlayTouchModifier = Modifier.testTag("adFullscreenArea_AdActivity")
        .adTouchModifier { action, offset, size ->
            if (
                !touchTracker.touchActive.value &&
                isInSafeZone(
                    touch = offset,
                    width = size.width.toFloat(),
                    height = size.height.toFloat(),
                    adPosition = viewModel.adPosition.value
                )
            ) {
                viewModel.performAction(activity, action)
            }
        }
    Box(modifier = overlayTouchModifier) {
        val player = viewModel.adPlayer
        val adUnit = viewModel.currentAd()
        player.content(adUnit)()
        if (html != null && touchActive) {
            AdLayerHost(activity, viewModel, touchTracker, html)
        } else {
            AdOverlayBar(
                boxScope = this,
                activity = activity,
                viewModel = viewModel,
                cutoutHelper = cutoutHelper
            )
        }
    }
    AdStatusEffect(activity, viewModel, enabled = !touchActive)
}

fun isInSafeZone(
    touch: Offset,
    width: Float,
    height: Float,
    adPosition: AdPosition?
): Boolean = when (adPosition) {
    // BOTTOM_RIGHT accepts the lower-right quarter. On a 1000x2000 area, a tap at (600, 1500)
    // passes and one at (400, 1500) fails.
    AdPosition.BOTTOM_RIGHT -> touch.x >= width / 2 && touch.y >= height / 2
    // CENTER accepts the middle half on each axis, bounds included. On a 1000x2000 area that means
    // x from 250 to 750 and y from 500 to 1500.
    AdPosition.CENTER -> touch.x in (width / 4f)..(width * 3f / 4f) &&
        touch.y in (height / 4f)..(height * 3f / 4f)
    // With no position set, no tap is in the safe zone.
    null -> false
}
