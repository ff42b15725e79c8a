/*
 * Tracks device connectivity and publishes changes to observers. startMonitoring must run first,
 * because it sets the lateinit ConnectivityManager and initial state, then registers a callback
 * for Wi-Fi or cellular internet networks. Each callback event recomputes the connection type from
 * the active network on the dispatcher. Under a mutex, a state is stored and dispatched only if it
 * differs from the current one, so repeated events that give the same result send nothing.
 */
package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NetworkMonitor(
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : BaseService<NetworkMonitor.State>(logger) {
    private lateinit var connectivityManager: ConnectivityManager
    private var networkRequest: NetworkRequest? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    lateinit var state: State private set
    private val mutex = Mutex()

    fun startMonitoring(context: Context) {
        val request = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        }.build()
        networkRequest = request
        connectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        // The initial state is read synchronously, so state is set before any callback fires; this
        // state is not dispatched.
        state = State(getCurrentConnection())
        logger.i("init - state = $state")
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = update()

            override fun onLost(network: Network) = update()

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = update()
        }.also { connectivityManager.registerNetworkCallback(request, it) }
    }

    private fun update() {
        // Each event launches its own coroutine, and the mutex serialises them so the
        // compare-and-store steps cannot interleave.
        CoroutineScope(dispatcher).launch {
            mutex.withLock {
                val newState = State(getCurrentConnection())
                if (newState != state) {
                    state = newState
                    logger.i("onChange - state = $state")
                    dispatch(newState)
                }
            }
        }
    }

    fun stopMonitoring() {
        // If monitoring was never started there is nothing to unregister.
        val callback = networkCallback ?: return
        connectivityManager.unregisterNetworkCallback(callback)
    }

    fun getCurrentConnection(): NetworkType? =
        try {
            connectivityManager.activeNetwork
                ?.let(connectivityManager::getNetworkCapabilities)
                ?.let(::connectionTypeOf)
        } catch (e: Exception) { null }

    fun connectionTypeOf(
        capabilities: NetworkCapabilities?,
    ): NetworkType? =
        when {
            capabilities == null -> null
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.UNKNOWN
        }

    data class State(
        val connectionType: NetworkType?,
    ) {
        /**
         * Computed once at construction: any non-null type, UNKNOWN included, counts as connected.
         */
        val connected: Boolean = connectionType != null
    }
}
