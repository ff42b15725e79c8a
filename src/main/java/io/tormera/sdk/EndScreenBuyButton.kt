/*
 * Renders the end-screen block of an in-app-purchase ad. It draws a full-width install-type button
 * labelled with the resolved call-to-action text, followed by a rounded description box only when
 * a subtitle resolves. Clicks go to the onClick passed in, and the button's loading state follows
 * the shared State. The class also builds the purchase no-connection dialog text from string
 * resources.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composes an in-app-purchase [Advertising] endScreenBuyButton to a banner button content.
 *
 */
internal class EndScreenBuyButton(ad: Advertising) : InAppPurchaseItem(ad), AdBannerComposer {

    /**
     * All four dialog strings are read from resources on each call, in the locale of the given
     * context.
     */
    override fun createNoConnectionDialogContent(context: Context): ConnectionDialogContent {
        return ConnectionDialogContent(
            title = context.getString(R.string.purchase_no_internet_connection_dialog_title),
            description = context.getString(R.string.purchase_no_internet_connection_dialog_message),
            confirmText = context.getString(R.string.purchase_no_internet_connection_dialog_positive_button),
            cancelText = context.getString(R.string.purchase_no_internet_connection_dialog_cancel_button)
        )
    }

    @Composable
    override fun renderContent(
        isMonetizationButtonLoading: State<Boolean>,
        onClick: (AdAction) -> Unit
    ) {
        val context = LocalContext.current
        val isWideScreen = ComposeHelper.isWideScreen(context)
        // Both texts are remembered without keys. They are resolved once when this composable
        // enters composition and are not recomputed on recomposition.
        val title = remember { ctaTextResolver(context)  }
        val description = remember { subtitleResolver(context) }
        // Reading isMonetizationButtonLoading.value here subscribes this composable to the state,
        // so the button recomposes whenever the loading state changes.
        TypedInstallButton(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("endScreenBuyButton_AdActivity"),
            onClick = onClick,
            isLoading = isMonetizationButtonLoading.value,
            text = title,
            type = ActionType.INSTALL
        )
        // When the subtitle resolver returns null, only the button is drawn.
        if (description != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = MaterialTheme.colors.secondary,
                        shape = RoundedCornerShape(7.dp),
                    )
                    .padding(20.dp)
                    .testTag("endScreenBuyDescription_AdActivity"),
                contentAlignment = Alignment.TopStart
            ) {
                // The text auto-sizes within a range chosen by screen width, for example 17 to 20
                // sp on a wide screen and 10 to 16 sp otherwise. Each bound passes through
                // adjustedTextSize, and text beyond two lines ends in an ellipsis.
                autoSizeText(
                    text = description,
                    fontSizeRange = FontSizeRange(
                        min = ComposeHelper.adjustedTextSize(if (isWideScreen) 17.sp else 10.sp),
                        max = ComposeHelper.adjustedTextSize(if (isWideScreen) 20.sp else 16.sp)
                    ),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colors.onSecondary,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ComposeHelper.fontFamily(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

            }
        }
    }

}
