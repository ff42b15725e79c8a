/*
 * Sizes come from styleable attributes once; fitText runs after every layout and text change,
 * measuring with a copied paint from the largest size down.
 */
package io.tormera.sdk

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * A TextView that shrinks its text from maxTextSize in steps of stepSize, down to minTextSize,
 * until the text fits its width within maxLines.
 */
internal class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {
    private val maxTextSize: Float
    private val minTextSize: Float
    private val stepSize: Float

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView)
        // Defaults: max is the current textSize, min equals max, which disables shrinking, and
        // step is 1 pixel.
        maxTextSize = attributes.getDimension(R.styleable.AutoResizeTextView_maxTextSize, textSize)
        minTextSize = attributes.getDimension(R.styleable.AutoResizeTextView_minTextSize, maxTextSize)
        stepSize = attributes.getDimension(R.styleable.AutoResizeTextView_stepSize, 1f)
        attributes.recycle()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fitText()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitText()
    }

    private fun fitText() {
        // Before the first layout the width is 0, so nothing is measured until onLayout runs.
        val availableWidth = width - compoundPaddingLeft - compoundPaddingRight
        if (availableWidth <= 0) return
        val paint = TextPaint(paint)
        var size = maxTextSize
        while (size > minTextSize) {
            paint.textSize = size
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, availableWidth).build()
            if (layout.lineCount <= maxLines) break
            // Example: max 20, min 12, step 3 tries 20, 17 and 14; if none fits, size drops to 11
            // and is raised to 12 below without being measured.
            size -= stepSize
        }
        size = size.coerceAtLeast(minTextSize)
        // Comparing first skips setTextSize, which would request another layout and run fitText
        // again.
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
