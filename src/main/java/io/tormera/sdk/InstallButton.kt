/*
 * Compose buttons for an ad's install call to action. InstallButton fixes the type to INSTALL and
 * adds top padding and a test tag, then hands off to TypedInstallButton. TypedInstallButton picks
 * colours by type and draws either a progress spinner or bold text. Whatever the type, a click
 * always reports AdAction.TAP to onClick.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * The CTA card's install button; a null text size keeps the theme's size.
 */
@Composable
internal fun InstallButton(
    isLoading: Boolean,
    title: String,
    descriptionTextSize: TextUnit?,
    topPadding: Dp,
    onClick: (AdAction) -> Unit,
) {
    TypedInstallButton(
        modifier = Modifier
            .padding(top = topPadding)
            .testTag("installButton_AdActivity"),
        onClick = onClick,
        isLoading = isLoading,
        text = title,
        type = ActionType.INSTALL,
        fontSize = descriptionTextSize ?: TextUnit.Unspecified,
    )
}

/**
 * A button coloured by its action type. While loading it shows a progress indicator and takes no
 * clicks.
 */
@Composable
internal fun TypedInstallButton(
    modifier: Modifier = Modifier,
    onClick: (AdAction) -> Unit,
    isLoading: Boolean,
    text: String?,
    type: ActionType,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    // SECONDARY gets the theme's secondary background, while PRIMARY and INSTALL share the primary
    // one. All three use onPrimary for content. The when has no else branch, so a new ActionType
    // constant must be given a branch here.
    val colors = when (type) {
        ActionType.SECONDARY -> ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.secondary,
            contentColor = MaterialTheme.colors.onPrimary,
        )

        ActionType.PRIMARY, ActionType.INSTALL -> ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
        )
    }
    // enabled is false while loading, so the button also takes the theme's disabled colours during
    // that time.
    Button(
        onClick = { onClick(AdAction.TAP) },
        modifier = modifier,
        enabled = !isLoading,
        colors = colors,
    ) {
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        } else {
            // A null text shows as an empty label.
            Text(text = text ?: "", fontSize = fontSize, fontWeight = FontWeight.Bold)
        }
    }
}
