/*
 * Holds the four texts of a dialog and shows them in a Material AlertDialog whose confirm and
 * cancel buttons both call onDismiss first.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class ConnectionDialogContent(
    val title: String,
    val description: String,
    val confirmText: String,
    val cancelText: String
)

/**
 * The no-connection dialog of the ad screen: confirm opens the system settings, cancel closes it.
 */
@Composable
internal fun ConnectionDialog(
    activity: Activity,
    viewModel: AdViewModel,
    content: ConnectionDialogContent,
    onDismiss: () -> Unit,
) {
    /**
     * A back press or outside tap also calls onDismiss. The confirm button then launches
     * openSettings in a fresh CoroutineScope on the view model's main dispatcher, so that
     * coroutine is not cancelled when the dialog leaves composition.
     */
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(content.title) },
        text = { Text(content.description) },
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    CoroutineScope(viewModel.mainDispatcher).launch { openSettings(activity, viewModel) }
                },
                modifier = Modifier.testTag("noConnectionSettingsButton_AdActivity")
            ) { Text(content.confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(content.cancelText) }
        }
    )
}
