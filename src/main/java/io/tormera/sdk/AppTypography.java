package io.tormera.sdk;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Material typography used by the SDK's Compose UI.
 */
public final class AppTypography {
    public static final Typography typography;

    static {
        // Body text: 14sp, normal weight, about 0.1sp letter spacing, 24sp line height, default
        // font family.
        TextStyle regularStyle = new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Companion.getNormal(), null, null, FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.1000000014901161), null, null, null, 0L, null, null, null, null, TextUnitKt.getSp(24), null, 196441, null);
        // Heading text: 16sp bold, zero letter spacing, 24sp line height.
        TextStyle boldStyle = new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getBold(), null, null, FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null, null, 0L, null, null, null, null, TextUnitKt.getSp(24), null, 196441, null);
        // Same values as boldStyle, held in a separate instance for the second slot.
        TextStyle secondBoldStyle = new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getBold(), null, null, FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null, null, 0L, null, null, null, null, TextUnitKt.getSp(24), null, 196441, null);
        // Positional arguments: boldStyle becomes h1, secondBoldStyle h2 and regularStyle body1;
        // all other slots keep Material defaults.
        typography = new Typography(null, boldStyle, secondBoldStyle, null, null, null, null, null, null, regularStyle, null, null, null, null, 15865, null);
    }

}
