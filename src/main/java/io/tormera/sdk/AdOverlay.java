package io.tormera.sdk;

import android.app.Activity;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Overlay control in which createOverlayContent returns composable content for the given
 * visibility, and the other methods change the overlay's state.
 */
public interface AdOverlay {
    Function2<Composer, Integer, Unit> createOverlayContent(boolean visible, Composer composer, int changed);

    void hide();

    void pause();

    void resume();

    void setVisible(boolean visible);

    void show(AdViewHandler adViewHandler, Activity activity);
}
