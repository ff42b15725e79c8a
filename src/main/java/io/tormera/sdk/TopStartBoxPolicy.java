/*
 * Remembers a Box measure policy aligned to the top start. It then opens a replaceable group with
 * the given key before returning the policy, so the caller must end that group.
 */
package io.tormera.sdk;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class TopStartBoxPolicy {

    /**
     * Only the top-start value of the alignment companion is used.
     */
    public static MeasurePolicy rememberTopStartBoxPolicy(Alignment.Companion alignment, boolean propagateMinConstraints, Composer composer, int changed, int groupKey) {
        MeasurePolicy rememberBoxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(alignment.getTopStart(), propagateMinConstraints, composer, changed);
        composer.startReplaceableGroup(groupKey);
        return rememberBoxMeasurePolicy;
    }
}
