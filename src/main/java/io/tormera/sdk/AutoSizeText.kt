/*
 * Renders a Compose Text whose font size is found by trial across recompositions. The layout
 * callback lowers a remembered size by the range's step each time the text overflows its height.
 * Each change to that state triggers a new composition and layout, until the text fits or the size
 * reaches the minimum. Three remembered states link composition, layout and drawing: the current
 * size, the current line height and a ready flag that keeps the text from being painted. A change
 * of text resets all three, so the search starts again from the maximum.
 */
package io.tormera.sdk

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Text that starts at the range's largest font size and shrinks it step by step
 * in `onTextLayout` until the text no longer overflows its height or the smallest
 * size is reached. Content is only drawn once the size has settled.
 */
@Composable
fun autoSizeText(
    text: String,
    fontSizeRange: FontSizeRange,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current
) {
    // Line height is kept as a raw float beside the font size, but it only reaches the Text when
    // the caller passed a specified lineHeight.
    val currentLineHeight = remember { mutableStateOf(lineHeight.value) }
    // The search starts at the maximum. For example, with max 20, step 2 and min 12, an
    // overflowing text tries 20, 18, 16 and 14, then is clamped to 12.
    val currentFontSize = remember { mutableStateOf(fontSizeRange.max.value) }
    
    // Set once the font size has settled; drawing waits for it
    val readyToDraw = remember { mutableStateOf(false) }

    // Reset if text changes
    var lastText by remember { mutableStateOf(text) }
    // Comparing with the remembered previous string catches new text during composition. Without
    // this reset, the search would resume from the old, smaller size with drawing already enabled.
    if (text != lastText) {
        lastText = text
        currentFontSize.value = fontSizeRange.max.value
        currentLineHeight.value = lineHeight.value
        readyToDraw.value = false
    }

    // drawWithContent only gates painting, so the Text is still measured and laid out and
    // onTextLayout keeps firing while nothing is visible.
    val drawModifier = modifier.drawWithContent(
        remember<ContentDrawScope.() -> Unit>(readyToDraw) {
            {
                // Hide the intermediate sizes tried while shrinking
                if (readyToDraw.value) {
                    this.drawContent()
                }
            }
        }
    )

    val onTextLayout = remember<(TextLayoutResult) -> Unit>(
        readyToDraw,
        currentFontSize,
        fontSizeRange,
        lineHeight,
        currentLineHeight
    ) {
        { result ->
            if (result.didOverflowHeight && !readyToDraw.value) {
                val nextFontSize = currentFontSize.value - fontSizeRange.step.value
                // At or below the minimum, the size is clamped to it and marked ready, which ends
                // the loop even if the text still overflows.
                if (nextFontSize <= fontSizeRange.min.value) {
                    currentFontSize.value = fontSizeRange.min.value
                    readyToDraw.value = true
                } else {
                    currentFontSize.value = nextFontSize
                }

                // The line height shrinks by the same step until a step would reach the minimum or
                // go below it; it is then set to min + 2.
                if (lineHeight != TextUnit.Unspecified) {
                    if (currentLineHeight.value - fontSizeRange.step.value > fontSizeRange.min.value) {
                        currentLineHeight.value -= fontSizeRange.step.value
                    } else {
                        currentLineHeight.value = fontSizeRange.min.value + 2
                    }
                }
            } else {
                // Any layout that fits, or any layout after the ready flag is set, enables
                // drawing. Text that fits at the maximum size is therefore shown after the first
                // pass.
                readyToDraw.value = true
            }
        }
    }

    Text(
        text = text,
        modifier = drawModifier,
        color = color,
        fontSize = currentFontSize.value.sp,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = if (lineHeight != TextUnit.Unspecified) currentLineHeight.value.sp else lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = style
    )
}
