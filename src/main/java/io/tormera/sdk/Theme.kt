/*
 * Wraps content in MaterialTheme with the fixed palette and app typography, and can make the host
 * window immersive. SdkTheme first finds a window: the dialog's own window if the view sits in
 * one, otherwise the Activity window found by unwrapping the context chain. After each successful
 * composition, a SideEffect paints the status bar with the palette background, sets the status bar
 * icon appearance and hides the system bars. The same palette is used whatever darkTheme is;
 * darkTheme only steers the status bar icons.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Its background value also serves as the status bar colour in SdkTheme.
 */
internal val lightColors: Colors = lightColors(
    primary = ThemeColors.primary,
    primaryVariant = ThemeColors.primaryVariant,
    secondary = ThemeColors.secondary,
    secondaryVariant = ThemeColors.secondaryVariant,
    background = Color.Black,
    surface = ThemeColors.surface,
    onPrimary = Color.Black,
    onSecondary = ThemeColors.onSurface,
    onBackground = ThemeColors.onSurface,
    onSurface = ThemeColors.onSurface
)

@Composable
internal fun SdkTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    hideStatusBar: Boolean = true,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    val dialogWindowProvider = view.parent as? DialogWindowProvider
    var window = dialogWindowProvider?.window
    if (window == null) {
        var context = view.context
        // Each ContextWrapper layer is peeled off until an Activity appears; if none does, window
        // stays null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                window = context.window
                break
            }
            context = context.baseContext
        }
    }
    // Previews (isInEditMode) and views with no window found skip all window changes.
    if (!view.isInEditMode && hideStatusBar && window != null) {
        SideEffect {
            window.statusBarColor = lightColors.background.toArgb()
            WindowCompat.getInsetsController(window, view)?.run {
                // True asks the system for dark status bar icons.
                isAppearanceLightStatusBars = darkTheme
            }
            WindowInsetsControllerCompat(window, window.decorView).run {
                hide(WindowInsetsCompat.Type.systemBars())
                // Swiping brings the bars back for a short time, after which they hide again.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
    MaterialTheme(
        colors = lightColors,
        typography = AppTypography.typography,
        content = content
    )
}
