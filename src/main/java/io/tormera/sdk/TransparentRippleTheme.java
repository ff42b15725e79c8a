package io.tormera.sdk;

import androidx.compose.material.ripple.RippleAlpha;
import androidx.compose.material.ripple.RippleTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;

/**
 * A ripple theme that draws no visible ripple, because every alpha is zero.
 */
public final class TransparentRippleTheme implements RippleTheme {
    public static final TransparentRippleTheme instance = new TransparentRippleTheme();

    @Override // androidx.compose.material.ripple.RippleTheme
    public long defaultColor_WaAFU9c(Composer composer, int i) {
        // Start and end group calls must stay paired around the body, and the key identifies this
        // call site.
        composer.startReplaceableGroup(881211459);
        long unspecified_0d7_KjU = Color.Companion.getUnspecified_0d7_KjU();
        composer.endReplaceableGroup();
        return unspecified_0d7_KjU;
    }

    @Override // androidx.compose.material.ripple.RippleTheme
    public RippleAlpha rippleAlpha(Composer composer, int i) {
        composer.startReplaceableGroup(-390577846);
        RippleAlpha rippleAlpha = new RippleAlpha(0.0f, 0.0f, 0.0f, 0.0f);
        composer.endReplaceableGroup();
        return rippleAlpha;
    }
}
