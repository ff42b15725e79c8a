package io.tormera.sdk;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AdPresenter {
    void dismiss();

    AdBannerComposer getPresenter();

    /**
     * Presents on the given activity, and the callback receives a PurchaseResult.
     */
    void present(Activity activity, AdAction adAction, AdFormat adFormat, Function1<? super PurchaseResult, Unit> callback);
}
