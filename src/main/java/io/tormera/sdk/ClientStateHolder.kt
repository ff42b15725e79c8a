package io.tormera.sdk

import java.util.concurrent.atomic.AtomicReference

class ClientStateHolder : ValueCallback, Consumer<ClientState> {
    var state: AtomicReference<ClientState> = AtomicReference()

    /**
     * Null until a state has been set.
     */
    override fun get(): ClientState? {
        return state.get()
    }

    companion object {
        private var instance: ClientStateHolder? = null

        /**
         * Creates the holder on first call and returns that same holder afterwards.
         */
        fun getInstance(): ClientStateHolder {
            val currentInstance = instance ?: ClientStateHolder()
            instance = currentInstance

            return currentInstance
        }
    }
}
