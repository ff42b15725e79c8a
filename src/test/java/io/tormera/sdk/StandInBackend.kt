package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.tormera.stubserver.StubAdServer
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Test fixture: the stand-in ad backend plus the SDK's own HTTP client pointed at it through
 * the tormera.backend.origin system property, on a Wi-Fi connection.
 */
internal class StandInBackend(context: Context) : AutoCloseable {
    val server: StubAdServer = StubAdServer.start()
    val http: HttpClient

    init {
        System.setProperty(ApiClient.BACKEND_ORIGIN_PROPERTY, server.origin())
        val connectivity = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val monitor = NetworkMonitor(Logger("NetworkMonitor"), Dispatchers.IO).apply { startMonitoring(context) }
        val okhttp = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(monitor))
            .addInterceptor(LoggingInterceptor)
            .build()
        http = ApiClient(monitor, Logger("ApiClient"), okhttp)
    }

    override fun close() {
        System.clearProperty(ApiClient.BACKEND_ORIGIN_PROPERTY)
        server.close()
    }
}
