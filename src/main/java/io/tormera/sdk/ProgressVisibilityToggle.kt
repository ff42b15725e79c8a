/*
 * When hidden is true, hides the text while keeping its layout space and shows the progress bar;
 * otherwise shows the text and removes the bar from layout.
 */
package io.tormera.sdk

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

internal class ProgressVisibilityToggle(
    private val textView: TextView,
    private val hidden: Boolean,
    private val progressBar: ProgressBar
) {
    suspend fun toggle() {
        textView.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
        progressBar.visibility = if (hidden) View.VISIBLE else View.GONE
    }
}
