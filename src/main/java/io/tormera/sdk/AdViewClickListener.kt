/*
 * Receives a banner click: its gesture, its format and an activity that may be null.
 */
package io.tormera.sdk

import android.app.Activity

internal interface AdViewClickListener {
    fun onAdViewClicked(activity: Activity?, action: AdAction, clickSource: AdFormat)
}
