package io.tormera.sdk;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Represents an ad screen renderer that can be used to render ad screens.
 */
public interface AdScreenRenderer extends ReadTracker {
    void onSegmentsAdded(List<Advertising> segments);
    void onSegmentsRemoved(List<Advertising> segments);
    /**
     * Returns a composable lambda taking Composer and changed flags; the trailing Composer and
     * changed belong to the caller's composition.
     */
    Function2<Composer, Integer, Unit> createScreen(ScreenSource screenSource, BaseAppTarget baseAppTarget, CutoutHelper cutoutHelper, Function1<? super AdRequest, Unit> onAction, Function1<? super ErrorCode, Unit> onError, Composer composer, int changed);
}
