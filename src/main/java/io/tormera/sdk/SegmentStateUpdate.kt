package io.tormera.sdk

import kotlinx.coroutines.sync.withLock

internal class SegmentStateUpdate constructor(
    private val holder: RewardStatusTracker,
    private val stateProvider: SessionData
) {
    suspend fun update() {
        holder.mutex.withLock {
            // A missing segmentResponse defaults to false and a missing migrated defaults to true.
            // The response fills both of the first two fields.
            val segmentResponse = stateProvider.config().segmentResponse() ?: false
            val migrated = stateProvider.config().migrated() ?: true

            val state = SegmentStateResponse(
                segmentResponse,
                segmentResponse,
                SegmentControlState.NOT_NEEDED,
                migrated
            )

            holder.state = state
        }
    }
}
