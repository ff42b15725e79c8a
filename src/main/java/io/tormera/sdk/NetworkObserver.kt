/*
 * A callback that receives a connected flag when the network changes.
 */
package io.tormera.sdk

interface NetworkObserver {
    fun onNetworkChange(connected: Boolean)
}
