package io.tormera.sdk

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The post-ad reminder ("chaser"): ad opportunities stored while the device was offline are shown,
 * once it is back online with the game in front, as a small card over the game's activity. Its
 * button runs the ad's action (store page or purchase), its close button or the end of its
 * countdown hides it.
 */
internal class ChaserController(
    val repository: AdRepository,
    val purchaseManager: InAppPurchaseManager,
    val rewardsManager: RewardsManager,
    private val breathMonitor: BreathMonitor,
    val configProvider: ConfigReader,
    val imageLoader: ImageRepository,
    val appStore: AdShowLauncher,
    private val logger: Logger,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
) {
    var activity: Activity? = null
        private set
    val isChaserActive = AtomicBoolean(false)
    var isDismissed = false
    val isReady = AtomicBoolean(false)
    var autoHideRunnable: Runnable? = null
        private set

    private var subscription: ObserverRegistry.Subscription? = null
    private var chaserView: View? = null
    private var countdown: Job? = null

    /** Shows the chaser on this activity from now on, whenever the monitor's state changes. */
    fun attach(activity: Activity) {
        this.activity = activity
        subscription?.block()
        subscription = breathMonitor.register { state ->
            CoroutineScope(mainDispatcher).launch { handleState(state) }
        }
    }

    /** Online with the game in front and unclaimed opportunities stored: the chaser shows. */
    suspend fun handleState(state: BreathState) {
        logger.d("handleState - state = $state")
        if (!state.network.connected ||
            state.app.foregroundState != AppStateMonitor.AppStateSnapshot.ForegroundState.FOREGROUND
        ) return
        val opportunities = rewardsManager.getRewards().filter { !it.claimed }
        if (opportunities.isEmpty() || isChaserActive.getAndSet(true)) return
        trackOnlineAppStore(this, opportunities)
    }

    fun showChaser(
        activity: Activity,
        productName: String,
        ctaText: String,
        subtitle: String?,
        image: ImageBitmap?,
        isButtonActive: MutableStateFlow<Boolean>,
        countdownSeconds: Int,
        onButtonClick: () -> Unit,
        onHide: () -> Unit,
    ) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = LayoutInflater.from(activity).inflate(R.layout.tormera_chaser_view, content, false)
        view.findViewById<TextView>(R.id.pg_chaser_product_name_tv)!!.text = productName
        view.findViewById<TextView>(R.id.pg_chaser_description_tv)!!.apply {
            text = subtitle
            visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.pg_chaser_cta_tv)!!.text = ctaText
        view.findViewById<ImageView>(R.id.pg_chaser_product_icon_iv)!!.setImageBitmap(image?.asAndroidBitmap())
        val ctaButton = view.findViewById<FrameLayout>(R.id.pg_chaser_cta_fl)!!
        ctaButton.setOnClickListener { onButtonClick() }
        view.findViewById<View>(R.id.pg_chaser_close_iv)!!.setOnClickListener {
            isDismissed = true
            hideChaser(onHide)
        }
        content.addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
        )
        chaserView = view
        autoHideRunnable = Runnable { hideChaser(onHide) }

        // The button shows progress while its action runs; the chaser closes itself once the
        // countdown is over.
        countdown = CoroutineScope(mainDispatcher).launch {
            launch {
                isButtonActive.collect { active ->
                    view.findViewById<TextView>(R.id.pg_chaser_cta_tv)!!.visibility = if (active) View.INVISIBLE else View.VISIBLE
                    view.findViewById<ProgressBar>(R.id.pg_chaser_cta_pb)!!.visibility = if (active) View.VISIBLE else View.GONE
                    ctaButton.isEnabled = !active
                }
            }
            delay(countdownSeconds * 1000L)
            autoHideRunnable?.run()
        }
    }

    private fun hideChaser(onHide: () -> Unit) {
        val view = chaserView ?: return
        chaserView = null
        autoHideRunnable = null
        countdown?.cancel()
        (view.parent as? ViewGroup)?.removeView(view)
        isChaserActive.set(false)
        onHide()
    }
}

/**
 * The chaser's button: opens the store page for a store ad or starts the purchase of an in-app
 * purchase ad, then claims the opportunities.
 */
internal class RewardFlow(private val actionHandler: MonetizationActionHandler) {
    suspend fun execute(
        claimEnabled: MutableStateFlow<Boolean>,
        chaser: ChaserController,
        activity: Activity,
        opportunities: List<Reward>,
    ) {
        claimEnabled.value = true
        val reward = opportunities.last()
        val claim: () -> Unit = {
            CoroutineScope(chaser.mainDispatcher).launch { chaser.processRewards(opportunities) }
        }
        if (reward.advertising.inAppPurchase != null) {
            actionHandler.onMonetizationAction(reward, activity) { result ->
                if (result.successful) claim() else retry(claimEnabled, chaser)
            }
        } else {
            chaser.appStore.launch(RewardAdImpl(reward.id, reward.advertising), activity, object : StoreLaunchCallback {
                override fun onSuccess() = claim()

                override fun onError(error: String) = retry(claimEnabled, chaser)
            })
        }
    }

    // The button takes a new click after a failed action.
    private fun retry(claimEnabled: MutableStateFlow<Boolean>, chaser: ChaserController) {
        chaser.isReady.set(false)
        claimEnabled.value = false
    }
}

/**
 * The chaser closed without its button: the opportunities are claimed all together so the chaser
 * does not come back for them.
 */
internal suspend fun processRewardsOnHide(chaser: ChaserController, opportunities: List<Reward>) {
    chaser.processRewards(opportunities)
}
