/*
 * Keeps the latest MetaDTO in an AtomicReference: accept stores any value, null included, and get
 * returns it, null until first set.
 */
package io.tormera.sdk

import java.util.concurrent.atomic.AtomicReference

internal class MetaHolder : MetaCache, Consumer<MetaDTO> {
    var state: AtomicReference<MetaDTO> = AtomicReference()

    override fun get(): MetaDTO? {
        return state.get()
    }

    override fun accept(value: MetaDTO?) {
        state.set(value)
    }

    companion object {
        private var instance: MetaHolder? = null

        /**
         * Creates the shared instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): MetaHolder {
            val currentInstance = instance ?: MetaHolder()
            instance = currentInstance

            return currentInstance
        }
    }
}
