/*
 * Holds one `Capabilities` snapshot and moves its `segmentControlState` as ad flow params are
 * saved, loaded and cleared. Each transition runs on the io dispatcher. It does nothing while the
 * network monitor reports no connection, and it rewrites `state` under the mutex. Manifest data
 * arrives through `accept`, which passes it to `SegmentStateUpdate` in a new coroutine.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Class governing the Segment Control functionality of the SDK.
 *
 * The viability of displaying an Ad of a relevant format is determined based on the network
 * availability and received instruction from the backend.
 * */
internal class CapabilitiesCache(
    private val networkMonitor: NetworkMonitor,
    private val ioDispatcher: CoroutineDispatcher,
) : ResultListener, SessionStorage {


    /**
     * Guards writes to `state`; `get` and the automatic and offline branches of `loadCapabilities`
     * read without it.
     */
    internal val mutex = Mutex()

    /**
     * Starting snapshot before any manifest or flow params have been applied.
     */
    internal var state: Capabilities = Capabilities(
        isNoFillHandlingEnabled = true,
        isTormeraControlledSegment = false,
        segmentControlState = SegmentControlState.NOT_NEEDED,
        isTormeraControlledSegmentManifest = false)

    /**
     * Acts only on override params. APPLIED becomes EXECUTED and any other state becomes
     * NOT_NEEDED; the controlled-segment flag is cleared either way.
     */
    override suspend fun clearFlowParams(key: AdFlowParams) {
        if (key !is AdFlowParams.OverrideFlowParams) return

        withContext(ioDispatcher) {
            if (!networkMonitor.state.connected) return@withContext
            mutex.withLock {
                state = state.copy(
                    isTormeraControlledSegment = false,
                    segmentControlState = if (state.segmentControlState == SegmentControlState.APPLIED)
                        SegmentControlState.EXECUTED else SegmentControlState.NOT_NEEDED
                )
            }
        }
    }

    /**
     * For every non-manual key: a controlled segment gives NOT_READY, otherwise the manifest flag
     * gives EXECUTED, else NOT_NEEDED. The flag is left set so a later load can act on it.
     */
    override suspend fun saveFlowParams(key: AdFlowParams) {
        if (key is AdFlowParams.ManualFlowParams) return

        withContext(ioDispatcher) {
            if (!networkMonitor.state.connected) return@withContext

            mutex.withLock {
                state = state.copy(segmentControlState =
                    if (state.isTormeraControlledSegment)
                        SegmentControlState.NOT_READY
                    else if (state.isTormeraControlledSegmentManifest)
                        SegmentControlState.EXECUTED
                    else SegmentControlState.NOT_NEEDED
                )
            }
        }
    }

    /**
     * Manual params get null, and automatic params get the current state with no lock or network
     * check. Other keys consume the flag. Example: after a save with the flag true the state is
     * NOT_READY; this load makes it APPLIED with the flag false, and a later override clear makes
     * it EXECUTED.
     */
    override suspend fun loadCapabilities(key: AdFlowParams): Capabilities? {
        if (key is AdFlowParams.ManualFlowParams)
            return null
        if (key is AdFlowParams.AutomaticFlowParams)
            return state

        return withContext(ioDispatcher) {
            // When offline, returns the snapshot unchanged.
            if (!networkMonitor.state.connected) return@withContext state
            mutex.withLock {
                state = state.copy(
                    isTormeraControlledSegment = false,
                    segmentControlState = if (state.isTormeraControlledSegment) SegmentControlState.APPLIED
                    else if (state.isTormeraControlledSegmentManifest) SegmentControlState.EXECUTED
                    else SegmentControlState.NOT_NEEDED
                )
            }
            // Read after the lock is released.
            return@withContext state
        }
    }

    /**
     * Unlocked read of the latest snapshot.
     */
    override fun get(): Capabilities = state

    override fun accept(data: ManifestDTO) {
        // The update runs in a new coroutine, so `accept` returns before `state` reflects the
        // manifest.
        CoroutineScope(ioDispatcher).launch { SegmentStateUpdate(this@CapabilitiesCache, data).update() }
    }
}
