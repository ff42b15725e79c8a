package io.tormera.sdk

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object DispatcherFactory {

    /** Creates a coroutine dispatcher backed by a single thread with the given name. */
    fun newSingleThreadDispatcher(threadName: String): ExecutorCoroutineDispatcher {
        // Tasks run in order on one named thread. Closing the returned dispatcher shuts that
        // thread down.
        return Executors.newSingleThreadExecutor { r -> Thread(r, threadName) }.asCoroutineDispatcher()
    }
}
