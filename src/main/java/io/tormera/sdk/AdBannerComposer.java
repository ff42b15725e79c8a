package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AdBannerComposer extends AdDescriptor {

    /**
     * Compose-style method: the caller passes its current Composer and the changed bitmask.
     */
    void renderContent(State<Boolean> isVisible, Function1<? super AdRequest, Unit> onAction, Composer composer, int changed);

    ConnectionDialogContent createView(Context context);
}
