/*
 * Initialization callbacks: one on success, one given the InitError on failure.
 */
package io.tormera.sdk

interface InitializationListener {
    fun onInitialized()

    fun onInitializationFailed(error: InitError)
}
