/*
 * Provides the main-thread coroutine dispatcher, Dispatchers.Main, for UI work.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherProvider {
    val main: CoroutineDispatcher = Dispatchers.Main
}
