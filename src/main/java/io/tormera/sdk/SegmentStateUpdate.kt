package io.tormera.sdk

import kotlinx.coroutines.sync.withLock

internal class SegmentStateUpdate constructor(
    private val holder: CapabilitiesCache,
    private val stateProvider: ManifestDTO
) {
    suspend fun update() {
        holder.mutex.withLock {
            // A missing segmentResponse defaults to false and a missing migrated defaults to true.
            // The response fills both of the first two fields.
            val segmentResponse = stateProvider.meta.isTormeraControlledSegment ?: false
            val migrated = stateProvider.meta.isNoFillHandlingEnabled ?: true

            val state = Capabilities(
                segmentResponse,
                segmentResponse,
                SegmentControlState.NOT_NEEDED,
                migrated
            )

            holder.state = state
        }
    }
}
