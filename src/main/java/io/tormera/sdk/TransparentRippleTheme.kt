package io.tormera.sdk

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.ui.graphics.Color

/**
 * A ripple that draws nothing visible, because every alpha is zero. Provided through
 * LocalRippleConfiguration, which replaces the RippleTheme API in Compose material 1.7.
 */
@OptIn(ExperimentalMaterialApi::class)
internal object TransparentRippleTheme {
    @JvmField
    val instance = RippleConfiguration(Color.Unspecified, RippleAlpha(0.0f, 0.0f, 0.0f, 0.0f))
}
