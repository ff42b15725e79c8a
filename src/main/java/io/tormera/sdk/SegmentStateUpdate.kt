package io.tormera.sdk

import kotlinx.coroutines.sync.withLock

internal class SegmentStateUpdate constructor(
    private val holder: CapabilitiesCache,
    private val manifest: ManifestDTO
) {
    suspend fun update() {
        holder.mutex.withLock {
            // A missing isControlledSegment defaults to false and a missing noFillHandlingEnabled defaults to true.
            // The response fills both of the first two fields.
            val isControlledSegment = manifest.meta.isTormeraControlledSegment ?: false
            val noFillHandlingEnabled = manifest.meta.isNoFillHandlingEnabled ?: true

            holder.state = Capabilities(
                isControlledSegment,
                isControlledSegment,
                SegmentControlState.NOT_NEEDED,
                noFillHandlingEnabled
            )
        }
    }
}
