/*
 * Runs completion once the running time summed over start/pause cycles reaches durationMillis + 1.
 * start schedules the remaining delay on ioDispatcher and pause adds the time since the last
 * start. On expiry, the job and elapsed time are updated on mainDispatcher before completion runs.
 */
package io.tormera.sdk

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CooldownTimer(
  durationMillis: Long,
  private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val completion: suspend () -> Unit
) {
  private val delayMillis: Long = durationMillis + 1L
  private var job: Job? = null
  private var startTimeMillis: Long = 0
  var elapsedMillis: Long = 0
    private set

  fun pause() {
    job?.let {
      it.cancel()
      job = null
      elapsedMillis += Date().time - startTimeMillis
    }
  }

  fun start() {
    if (job != null) return
    // After expiry, start does nothing, so completion fires at most once. For example, duration
    // 1000 gives a delay of 1001, and a pause after 400 ms leaves 601 ms for the next start.
    if (elapsedMillis >= delayMillis) {
      return
    }
    startTimeMillis = Date().time
    job = CoroutineScope(ioDispatcher).launch {
      delay(delayMillis - elapsedMillis)
      withContext(mainDispatcher) {
        job = null
        elapsedMillis = delayMillis
        completion()
      }
    }
  }
}
