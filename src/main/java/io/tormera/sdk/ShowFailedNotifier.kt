/*
 * Holds a listener and an error, and passes that error to onShowFailed when notifyFailure is
 * called.
 */
package io.tormera.sdk

internal class ShowFailedNotifier(
    private val listener: ShowListener,
    private val error: ShowError,
) {
    fun notifyFailure() {
        listener.onShowFailed(error)
    }
}
