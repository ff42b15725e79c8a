/*
 * Draws banner content in Compose, reports clicks as an AdAction, reads the monetization button's
 * loading state, and builds the no-connection dialog's content.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal interface AdBannerComposer : AppSheetAssets {

    @Composable
    fun renderContent(isMonetizationButtonLoading: State<Boolean>, onClick: (AdAction) -> Unit)

    fun createNoConnectionDialogContent(context: Context): ConnectionDialogContent
}
