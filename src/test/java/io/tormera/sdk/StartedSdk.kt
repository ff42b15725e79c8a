package io.tormera.sdk

import android.os.Looper
import com.telnenix.gladiators.player.GladiatorsPlayerActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.util.concurrent.LinkedBlockingQueue

/**
 * Test fixture: the game starting the SDK. On fresh SDK services, starts the stand-in ad backend
 * (StandInBackend: server, tormera.backend.origin, Wi-Fi), runs the game's activity and, unless
 * apiKey is null, calls TormeraAds.initialize with it as the game would and waits for onInitialized.
 * close() closes the ad screens opened, runs TormeraAds.cleanup, stops the server and clears the
 * property.
 */
internal class StartedSdk(apiKey: String? = API_KEY) : AutoCloseable {
    init {
        // Each test is a new process for the SDK: Robolectric gives it a new application, so the
        // process-wide services ServiceContainer keeps are built anew for this one.
        ServiceContainer::class.java.declaredFields.filter { Modifier.isVolatile(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
    }

    /** Built before the game's activity: it also starts the process lifecycle as a device does. */
    val backend = StandInBackend(RuntimeEnvironment.getApplication())
    val game = Robolectric.buildActivity(GladiatorsPlayerActivity::class.java).setup()
    val activity: GladiatorsPlayerActivity get() = game.get()
    val server get() = backend.server

    /** Each answer of the initialization listener: Unit for onInitialized, else the InitError. */
    private val answers = LinkedBlockingQueue<Any>()
    val listener = object : InitializationListener {
        override fun onInitialized() { answers.add(Unit) }
        override fun onInitializationFailed(error: InitError) { answers.add(error) }
    }

    init {
        if (apiKey != null) initialize(apiKey)?.let { throw AssertionError("initialize failed: ${it.type} ${it.message}", it) }
    }

    /** Calls TormeraAds.initialize and waits for its answer: null for onInitialized, else the error. */
    fun initialize(apiKey: String = API_KEY): InitError? {
        TormeraAds.initialize(activity, apiKey, listener)
        var answer: Any? = null
        waitUntil { answers.poll()?.also { answer = it } != null }
        return answer as? InitError
    }

    /** Runs the main looper and sleeps until condition holds (at most 30 s). */
    fun waitUntil(condition: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("condition not met in 30 s")
    }

    override fun close() {
        closeAdScreens()
        TormeraAds.cleanup()
        backend.close()
        // Nothing posted may be left to the next test: Robolectric would drop it, and a dropped
        // dispatch of Compose's AndroidUiDispatcher keeps every later Compose test from getting idle.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val API_KEY = "ABCDEFGHIJKLMNOP"
    }
}
