package io.tormera.sdk

/**
 * Lifecycle of a banner view: started when attached to a window, stopped when detached.
 */
internal interface AdViewActionListener {
    /** Returns false when the banner can't be shown now. */
    fun onStart(): Boolean

    fun onStop()

    fun onViewDestroyed(view: TormeraAdView)
}
