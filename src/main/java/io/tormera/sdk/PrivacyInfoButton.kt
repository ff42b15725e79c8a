/*
 * Draws a faint info icon at the bottom-start corner of a Box; tapping it opens a privacy dialog.
 * showInfoButton keeps its padding as a Rect state that updateWithContent may replace, using
 * CutoutHelper. PrivacyInfo owns the showDialog flag: the button sets it, and dismissing the
 * dialog or pressing either dialog button clears it.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.tormera.sdk.open.ads.BrowserActivity

@Composable
internal fun BoxScope.showInfoButton(
    cutoutHelper: CutoutHelper,
    onShowPrivacy: () -> Unit
) {
    val context = LocalContext.current
    // With no keys, remember evaluates the tablet check once and keeps it for as long as this
    // composable stays in the tree.
    val isTablet = remember { ComposeHelper.isTablet(context) }
    // Starting Rect is left 0, top 10, right 10, bottom 8 on tablets or 4 otherwise. It is held in
    // state so replacements survive recomposition.
    val info = remember { mutableStateOf(Rect(0, 10, 10, if (isTablet) 8 else 4)) }

    Column(
        modifier = Modifier
            .clickable { onShowPrivacy() }
            .align(Alignment.BottomStart)
            .padding(info.value)
            .updateWithContent(info.value, cutoutHelper) { info.value = it },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painterResource(id = R.drawable.info),
            null,
            Modifier
                .size(if (isTablet) 28.dp else 20.dp)
                .alpha(0.4f)
                .testTag("infoButton_AdActivity")
        )
    }
}

/**
 * The ad screen's info button and the privacy dialog it opens; the dialog's policy button opens
 * the privacy policy in [BrowserActivity].
 */
@Composable
internal fun BoxScope.PrivacyInfo(cutoutHelper: CutoutHelper) {
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }
    showInfoButton(cutoutHelper) { showDialog = true }
    // While the flag is false, only the button is composed and no dialog is drawn.
    if (!showDialog) return

    AlertDialog(
        onDismissRequest = { showDialog = false },
        text = {
            Text(
                stringResource(R.string.privacy_first) + " " + stringResource(R.string.privacy_policy) +
                    stringResource(R.string.privacy_last)
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    showDialog = false
                    BrowserActivity.open(context, context.getString(R.string.privacy_policy_link))
                },
                modifier = Modifier.testTag("privacyPolicyButton_AdActivity")
            ) { Text(stringResource(R.string.privacy_policy)) }
        },
        dismissButton = {
            TextButton(onClick = { showDialog = false }) { Text(stringResource(R.string.ok)) }
        }
    )
}
