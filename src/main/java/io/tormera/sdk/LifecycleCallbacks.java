/*
 * Pause, resume and destroy hooks for a lifecycle-bound component.
 */
package io.tormera.sdk;

public interface LifecycleCallbacks {
    void pause();

    void resume();

    void destroy();
}
