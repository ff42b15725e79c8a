package io.tormera.sdk

import androidx.compose.runtime.Composable

/**
 * Represents an ad screen renderer that can be used to render ad screens.
 */
internal interface AdScreenRenderer : ReadTracker {
    fun onSegmentsAdded(segments: List<Advertising>)
    fun onSegmentsRemoved(segments: List<Advertising>)
    /**
     * Returns composable content for the screen, or null when there is nothing to show.
     */
    @Composable
    fun createScreen(
        screenSource: CompletionScreenType?,
        baseAppTarget: BaseAppTarget,
        cutoutHelper: CutoutHelper,
        onAction: (AdAction) -> Unit,
        onError: (ErrorCode) -> Unit,
    ): (@Composable () -> Unit)?
}
