/*
 * Describes an app sheet's name, icon and text, with the text resolved per Context.
 */
package io.tormera.sdk

import android.content.Context

import androidx.compose.ui.graphics.ImageBitmap

internal interface AppSheetAssets {
    val appName: String
    val iconUrl: String?
    val ctaTextResolver: (Context) -> String?
    val subtitleResolver: (Context) -> String?
    val productName: String

    /**
     * Returns null when there is no icon URL or the fetched result is a failure.
     */
    fun loadImage(imageLoader: ImageRepository): ImageBitmap? =
        iconUrl?.let { url ->
            imageLoader.getResource(url).result.getOrNull() as ImageBitmap?
        }
}
