package io.tormera.sdk

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The banner view [TormeraAds.createBanner] returns: product icon, name, description and a call
 * to action. It starts the banner roller when attached to a window and stops it when detached;
 * [destroy] removes it from the roller for good.
 */
class TormeraAdView internal constructor(
    private val activity: Activity,
    private val actionListener: AdViewActionListener,
) : FrameLayout(activity) {
    private val productIcon: ImageView
    private val productName: TextView
    private val description: TextView
    private val ctaContainer: FrameLayout
    private val ctaText: TextView
    private val ctaProgress: ProgressBar
    private val ctaOffline: ImageView
    private var content: AdViewContext? = null

    init {
        LayoutInflater.from(activity).inflate(R.layout.tormera_ad_view, this, true)
        productIcon = findViewById<ImageView>(R.id.pg_banner_product_icon_iv)!!
        productName = findViewById<TextView>(R.id.pg_banner_product_name_tv)!!
        description = findViewById<TextView>(R.id.pg_banner_description_tv)!!
        ctaContainer = findViewById<FrameLayout>(R.id.pg_banner_cta_fl)!!
        ctaText = findViewById<TextView>(R.id.pg_banner_cta_tv)!!
        ctaProgress = findViewById<ProgressBar>(R.id.pg_banner_cta_pb)!!
        ctaOffline = findViewById<ImageView>(R.id.pg_banner_cta_iv)!!
        // Nothing to show until the roller delivers the first ad.
        findViewById<View>(R.id.pg_banner_root_view)!!.visibility = View.INVISIBLE
        ctaContainer.setOnClickListener {
            content?.clickListener?.onAdViewClicked(activity, AdAction.TAP, AdFormat.CTA_BANNER)
        }
    }

    internal fun updateContent(content: AdViewContext) {
        this.content = content
        productName.text = content.productName
        description.text = content.description(activity).orEmpty()
        ctaText.text = content.ctaText(activity).orEmpty()
        val icon = content.productImage?.result?.getOrNull() as ImageBitmap?
        if (icon != null) productIcon.setImageBitmap(icon.asAndroidBitmap()) else productIcon.setImageDrawable(null)
        updateButtonState(content.ctaButtonState)
        findViewById<View>(R.id.pg_banner_root_view)!!.visibility = View.VISIBLE
    }

    /**
     * Online presses show progress in place of the text until the action ends; offline presses
     * show the no-connection icon.
     */
    internal fun updateButtonState(state: PressState) {
        CoroutineScope(Dispatchers.Main).launch {
            ProgressVisibilityToggle(ctaText, state != PressState.IDLE, ctaProgress).toggle()
            if (state == PressState.OFFLINE_PRESSED) ctaProgress.visibility = View.GONE
            ctaOffline.visibility = if (state == PressState.OFFLINE_PRESSED) View.VISIBLE else View.GONE
            ctaContainer.isEnabled = state != PressState.ONLINE_PRESSED
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        actionListener.onStart()
    }

    override fun onDetachedFromWindow() {
        actionListener.onStop()
        super.onDetachedFromWindow()
    }

    /** Removes this banner for good; the roller stops when no banner is left. */
    fun destroy() {
        actionListener.onViewDestroyed(this)
    }
}
