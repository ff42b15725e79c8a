package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

/**
 * What the end screen and the CTA card show: the product's icon and its content.
 */
internal data class AdUiState(
    val imageBitmap: ImageBitmap?,
    val presenter: AdBannerComposer,
)
