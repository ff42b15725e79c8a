/*
 * Forwards each pause, resume and destroy call to every wrapped synchronizer in list order, acting
 * as one lifecycle listener.
 */
package io.tormera.sdk

internal data class DataSynchronizerGroup(
    private val synchronizers: List<LifecycleCallbacks>
) : LifecycleCallbacks {
    override fun pause() {
        synchronizers.forEach { it.pause() }
    }

    override fun resume() {
        synchronizers.forEach { it.resume() }
    }

    override fun destroy() {
        synchronizers.forEach { it.destroy() }
    }
}
