/*
 * Hands a prepared WebView to a view factory, attaching a gesture detector so that a single tap
 * reports AdAction.TAP while touches still reach the WebView.
 */
package io.tormera.sdk

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

class GestureWebViewFactory(
        private val context: Context,
        private val webView: WebView,
        private val onTap: (parameters: AdAction) -> Unit
) : (Context) -> WebView {
    /**
     * The context argument is ignored; the detector uses the constructor's context, and the same
     * WebView instance is returned on every call.
     */
    override fun invoke(ignoredContext: Context): WebView {

        val gestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onScroll(
                            e1: MotionEvent?,
                            e2: MotionEvent,
                            distanceX: Float,
                            distanceY: Float
                    ): Boolean {
                        return false
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        onTap(AdAction.TAP)
                        return true
                    }
                }
        )

        webView.setOnTouchListener { view: View, event: MotionEvent ->
            gestureDetector.onTouchEvent(event)
            // The listener returns the WebView's own result, so scrolling, links and other input
            // keep working while the detector only observes.
            view.onTouchEvent(event)
        }
        return webView
    }
}
