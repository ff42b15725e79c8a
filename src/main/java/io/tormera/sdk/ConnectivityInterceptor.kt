package io.tormera.sdk

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets a request through only while the device has a network connection; otherwise the call
 * fails at once with an IOException.
 */
internal class ConnectivityInterceptor(private val connectionManager: NetworkMonitor) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!connectionManager.state.connected) {
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}
