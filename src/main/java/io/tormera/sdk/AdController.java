/*
 * Declares an ad controller that loads an ad, reports whether it is ready or showing, shows it for
 * an activity and format, and passes errors and reward actions through Kotlin callbacks.
 */
package io.tormera.sdk;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface AdController extends AdPresenter {
    void setEventCallback(Function2<? super Activity, ? super AdResult, Unit> eventCallback);
    void setCallback(Function1<? super RewardAction, Unit> callback);
    void load();
    void show(Activity activity, AdFormat adFormat);
    void showError(ShowError showError);
    boolean isReady();
    boolean isShowing();
    int getRewardAmount();
}
