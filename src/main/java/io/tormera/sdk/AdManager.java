package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface AdManager {
    /**
     * Suspends during setup and resumes with the resulting AppSheetState.
     */
    Object initialize(Context context, BaseAppTarget baseAppTarget, Continuation<? super AppSheetState> continuation);
    void dispose();
    /**
     * Compose-style method: it takes the caller's Composer and changed bitmask, and failures reach
     * onError as an ErrorCode.
     */
    void render(CutoutHelper cutoutHelper, Function1<? super AdRequest, Unit> onAdAction, Function1<? super ErrorCode, Unit> onError, Composer composer, int changed);
    AppSheetState getState();
}
