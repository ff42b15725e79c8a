/*
 * Supplies the UI for a store ad's target app: the text of the no-connection dialog, read from
 * string resources, and a full-width install button. The button's label comes from
 * ctaTextResolver, its loading look follows the shared loading state, and its presses go to the
 * given onClick.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag

/**
 * Composes a store ad's target app to an install button.
 */
internal class TargetAppBannerComposer(ad: Advertising) : BaseAppTarget(ad), AdBannerComposer {

    /**
     * Builds the no-internet dialog text entirely from string resources.
     */
    override fun createNoConnectionDialogContent(context: Context): ConnectionDialogContent {
        return ConnectionDialogContent(
            title = context.getString(R.string.user_acquisition_no_internet_connection_dialog_title),
            description = context.getString(R.string.user_acquisition_no_internet_connection_dialog_message),
            confirmText = context.getString(R.string.user_acquisition_no_internet_connection_dialog_positive_button),
            cancelText = context.getString(R.string.user_acquisition_no_internet_connection_dialog_cancel_button)
        )
    }

    @Composable
    override fun renderContent(
        isMonetizationButtonLoading: State<Boolean>,
        onClick: (AdAction) -> Unit
    ) {
        // The label is resolved against the Android context of the current composition.
        val context = LocalContext.current
        // Without keys, remember keeps the first resolved label for as long as this composable
        // stays in composition.
        val title = remember { ctaTextResolver(context) }
        // Reading .value here makes the button recompose whenever the loading state changes.
        TypedInstallButton(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("endScreenInstallButton_AdActivity"),
            onClick = onClick,
            isLoading = isMonetizationButtonLoading.value,
            text = title,
            type = ActionType.INSTALL
        )
    }
}
