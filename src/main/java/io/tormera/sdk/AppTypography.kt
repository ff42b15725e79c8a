package io.tormera.sdk

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Material typography used by the SDK's Compose UI.
 */
object AppTypography {
    @JvmField
    val typography: Typography

    init {
        // Body text: 14sp, normal weight, about 0.1sp letter spacing, 24sp line height, default
        // font family.
        val regularStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.Default, letterSpacing = 0.1.sp, lineHeight = 24.sp)
        // Heading text: 16sp bold, zero letter spacing, 24sp line height.
        val boldStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default, letterSpacing = 0.sp, lineHeight = 24.sp)
        // Same values as boldStyle, held in a separate instance for the second slot.
        val secondBoldStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default, letterSpacing = 0.sp, lineHeight = 24.sp)
        // boldStyle becomes h1, secondBoldStyle h2 and regularStyle body1; all other slots keep
        // Material defaults.
        typography = Typography(h1 = boldStyle, h2 = secondBoldStyle, body1 = regularStyle)
    }
}
