/*
 * context, dispatcher and callback must be set before start. start registers the receiver once and
 * feeds it the sticky intent registerReceiver returns, so a value exists at once; later broadcasts
 * update batteryInfo, which stays null until a valid level arrives.
 */
package io.tormera.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Battery monitor: keeps the last battery level and charging state from ACTION_BATTERY_CHANGED.
 */
internal class BatteryMonitor(private val logger: Logger) {
    lateinit var context: Context
    lateinit var dispatcher: CoroutineDispatcher
    lateinit var callback: Callback

    private val started = AtomicBoolean(false)

    @Volatile
    var batteryInfo: BatteryInfo? = null
        private set

    fun start() {
        // getAndSet lets only the first call, from any thread, register the receiver.
        if (started.getAndSet(true)) return
        CoroutineScope(dispatcher).launch {
            context.registerReceiver(callback, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.let { callback.onReceive(context, it) }
        }
    }

    data class BatteryInfo(val percentage: Int, val charging: Boolean)

    class Callback(private val monitor: BatteryMonitor) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Missing extras read as -1; such an intent is skipped, which also avoids dividing by
            // a zero scale.
            if (level < 0 || scale <= 0) return
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Example: level 37 and scale 50 give 37 * 100 / 50 = 74 percent; integer division
            // rounds down.
            monitor.batteryInfo = BatteryInfo(
                percentage = level * 100 / scale,
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            )
            monitor.logger.d { "batteryInfo = ${monitor.batteryInfo}" }
        }
    }
}
