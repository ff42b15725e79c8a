/*
 * Runs a full-screen ad: on creation it looks up the communication object tied to the launching
 * intent, passes it to the AdViewModel, then sets up system bars, cutout mode, keep-screen-on,
 * back handling and Compose content. The view model steers the activity in turn: any observed
 * error finishes it, and its offline flow decides which system bars stay visible. updateSystemBars
 * runs again on creation, resume, focus change and each offline emission. hitTest decides from its
 * coordinates, video size and screen kind whether a tap lands in the active area.
 */
package io.tormera.sdk.open.ads

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.ui.geometry.Offset
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.tormera.sdk.AdCommunicationRegistry
import io.tormera.sdk.AdViewModel
import io.tormera.sdk.ClassNameUtil
import io.tormera.sdk.CutoutHelper
import io.tormera.sdk.OrientationLockActivity
import io.tormera.sdk.ScreenKind
import io.tormera.sdk.SdkTheme
import io.tormera.sdk.ShowError
import io.tormera.sdk.Logger
import kotlinx.coroutines.launch

internal class AdActivity : OrientationLockActivity() {
    val viewModel: AdViewModel by viewModels()

    val cutoutHelper = CutoutHelper()
    private val logger = Logger(ClassNameUtil.getSimpleClassName(AdActivity::class.java))

    /**
     * Reads the current offline value instead of collecting it. Offline keeps the status bar and
     * hides navigation; otherwise systemBars hides both. Swiping shows hidden bars only for a
     * moment.
     */
    private fun updateSystemBars() {
        val offline = viewModel.isOfflineFlow.value
        window?.let { nonNullWindow ->
            WindowInsetsControllerCompat(nonNullWindow, nonNullWindow.decorView).also { insetsController ->
                if (offline) {
                    insetsController.show(WindowInsetsCompat.Type.statusBars())
                    insetsController.hide(WindowInsetsCompat.Type.navigationBars())
                } else {
                    insetsController.hide(WindowInsetsCompat.Type.systemBars())
                }
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the lookup so the error set in the catch branch still reaches onError
        // once the activity starts, which finishes it.
        viewModel.error.observe(this) { onError(this, it) }

        // An IllegalStateException from the lookup counts as a forced close by the system. The
        // return skips initialize and all window and UI setup.
        val communication = try {
            AdCommunicationRegistry.lookupCommunication(intent)
        } catch (e: IllegalStateException) {
            viewModel.error.value = ShowError(ShowError.Type.FORCE_CLOSED_BY_SYSTEM)
            return
        }
        viewModel.initialize(communication, this)

        // Collects only while STARTED and restarts on each start. The direct call below applies
        // the bars at once, before that collector first runs.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.isOfflineFlow.collect {
                    updateSystemBars()
                }
            }
        }
        updateSystemBars()
        cutoutHelper.applyCutoutMode(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Back presses go to the view model instead of the default handling.
        onBackPressedDispatcher.addCallback(this) {
            viewModel.onBackPressed(this@AdActivity)
        }

        setContent {
            SdkTheme {
                AdActivityScaffold(activity = this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes this instance to the view model, which outlives the activity across configuration
        // changes.
        viewModel.onActivityDestroyed(this)
    }

    override fun onResume() {
        super.onResume()
        updateSystemBars()
    }

    /**
     * Bars are reapplied on each focus change, and the focus state is also passed to the view
     * model.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updateSystemBars()
        viewModel.onWindowFocusChanged(hasFocus)
    }

    companion object {
        /**
         * Every observed error closes the activity, and so does null. The safe call means a null
         * error logs "null" as its type.
         */
        private fun onError(activity: AdActivity, error: ShowError?) {
            activity.logger.d("onError - ${error?.type}")
            activity.finish()
        }

        // Whether the tap lies inside the active area of the video for the given screen kind.
        fun hitTest(
            activity: AdActivity,
            tapX: Float,
            tapY: Float,
            videoWidth: Float,
            videoHeight: Float,
            screenKind: ScreenKind?,
        ): Boolean {
            // As an expression, this when must cover every ScreenKind value and null, so a new
            // kind needs its own branch.
            return when (screenKind) {
                ScreenKind.PLAYBACK -> {
                    // Playback (the CTA card sits bottom end): a hit needs both coordinates at or above the video's center. For a
                    // 1080x1920 video the center is (540, 960), so (600, 1000) hits and (600, 900)
                    // misses.
                    Offset(x = videoWidth / 2f, y = videoHeight / 2f).let { center ->
                        tapX >= center.x && tapY >= center.y
                    }
                }

                // End screen: the central box spanning half the width and half the height, with
                // inclusive bounds. For 1920x1080 that is x 480..1440 and y 270..810.
                ScreenKind.ENDSCREEN -> {
                    (videoWidth / 4f).let { startBound ->
                        tapX >= startBound && tapX <= videoWidth * 3f / 4f &&
                                tapY >= videoHeight / 4f && tapY <= videoHeight * 3f / 4f
                    }
                }

                // With no screen kind, no tap counts as a hit.
                null -> {
                    false
                }
            }
        }
    }
}
