/*
 * Runs the controller's autoHideRunnable if one is set, and returns null when it is absent.
 */
package io.tormera.sdk

internal class RunnableInvoker(private val target: ChaserController) {

    suspend fun invoke(): Unit? {
        return target.autoHideRunnable?.run()
    }
}
