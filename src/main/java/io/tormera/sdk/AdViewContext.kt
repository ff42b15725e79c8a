/*
 * Groups the data an ad view binds; its description and CTA text come from a Context and may be
 * null.
 */
package io.tormera.sdk

import android.content.Context

internal data class AdViewContext(
    val productName: String,
    val description: (Context) -> String?,
    val productImage: LocalImage?,
    val ctaButtonState: PressState,
    val clickListener: AdViewClickListener,
    val ctaText: (Context) -> String?,
)
