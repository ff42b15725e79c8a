package io.tormera.sdk

import android.content.Context

/**
 * Screen size in pixels and density of the device, as request and event parameters.
 */
internal object DeviceMetrics {
    fun screenParams(context: Context): Map<String, String> {
        val metrics = context.resources.displayMetrics
        return mapOf(
            "screen_width" to metrics.widthPixels.toString(),
            "screen_height" to metrics.heightPixels.toString(),
            "screen_density" to metrics.density.toString(),
        )
    }
}
