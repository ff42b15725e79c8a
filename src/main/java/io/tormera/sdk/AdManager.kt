/*
 * Suspending initialize takes a context and app target and returns an AppSheetState; render draws
 * the ad in Compose and reports gestures through onAdAction.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable

internal interface AdManager {
    suspend fun initialize(context: Context, baseAppTarget: BaseAppTarget): AppSheetState
    fun dispose()
    /**
     * Failures reach onError as an ErrorCode.
     */
    @Composable
    fun render(cutoutHelper: CutoutHelper, onAdAction: (AdAction) -> Unit, onError: (ErrorCode) -> Unit)
    val state: AppSheetState
}
