package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import io.tormera.sdk.open.ads.AdActivity

/**
 * A centred progress indicator while the ad's action loads or the loader is shown briefly.
 */
@Composable
internal fun AdLoadingIndicator(activity: AdActivity, viewModel: AdViewModel) {
    if (!viewModel.isLoading.value && !viewModel.isEndScreenDelayed.value) return
    Box(modifier = Modifier.fillMaxSize().testTag("adLoadingIndicator_AdActivity"), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
