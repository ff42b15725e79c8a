/*
 * Six fixed Compose colors, each with a full alpha byte of FF, shared as theme constants.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.Color

internal object ThemeColors {
    val primary = Color(0xFF4CAF50)
    val primaryVariant = Color(0xFF388E3C)
    val secondary = Color(0xFFFFFFFF)
    val secondaryVariant = Color(0xFFB3B3B3)
    val surface = Color(0xFF1E1E1E)
    val onSurface = Color(0xFFFFFFFF)
}
