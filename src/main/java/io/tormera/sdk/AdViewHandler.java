/*
 * Receives ad view callbacks for position, start, show, error and finish.
 */
package io.tormera.sdk;

import android.app.Activity;

public interface AdViewHandler {

    void setPosition(float elapsed, float maximum);

    void onStart();

    void show(Activity activity, AdAction action);

    void showError(ShowError error);

    void onFinish();
}
