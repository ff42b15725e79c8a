package io.tormera.sdk

/**
 * Text for a dialog with confirm and cancel actions.
 */
data class ConnectionDialogContent(
    val title: String,
    val description: String,
    val confirmText: String,
    val cancelText: String
)
