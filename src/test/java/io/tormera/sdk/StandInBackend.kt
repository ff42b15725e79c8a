package io.tormera.sdk

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import io.tormera.stubserver.StubAdServer
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Test fixture: the stand-in ad backend plus the SDK's own HTTP client pointed at it through
 * the tormera.backend.origin system property, on a Wi-Fi connection. It also starts the process
 * lifecycle as a device does at app start, so build it before the game's activity.
 */
internal class StandInBackend(context: Context) : AutoCloseable {
    val server: StubAdServer = StubAdServer.start()
    val http: RequestExecutor

    init {
        startProcessLifecycle(context.applicationContext as Application)
        System.setProperty(ApiClient.BACKEND_ORIGIN_PROPERTY, server.origin())
        val connectivity = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val monitor = NetworkMonitor(Logger("NetworkMonitor"), Dispatchers.IO).apply { startMonitoring(context) }
        val okhttp = OkHttpClient.Builder()
            .addInterceptor(ConnectivityInterceptor(monitor))
            .addInterceptor(LoggingInterceptor)
            .build()
        http = ApiClient(monitor, Logger("ApiClient"), okhttp)
    }

    /**
     * On a device androidx.startup's InitializationProvider attaches ProcessLifecycleOwner to the
     * app; Robolectric creates no providers. The owner is one per process, so for each later test's
     * new Application it starts over on that one.
     */
    private fun startProcessLifecycle(app: Application) {
        val owner = ProcessLifecycleOwner.get()
        if (owner.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            return
        }
        val type = ProcessLifecycleOwner::class.java
        listOf("startedCounter", "resumedCounter").forEach { type.getDeclaredField(it).apply { isAccessible = true }.setInt(owner, 0) }
        listOf("pauseSent", "stopSent").forEach { type.getDeclaredField(it).apply { isAccessible = true }.setBoolean(owner, true) }
        type.getMethod("attach\$lifecycle_process_release", Context::class.java).invoke(owner, app)
    }

    override fun close() {
        System.clearProperty(ApiClient.BACKEND_ORIGIN_PROPERTY)
        server.close()
    }
}
