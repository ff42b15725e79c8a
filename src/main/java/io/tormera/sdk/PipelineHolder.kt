/*
 * Provides clearAll, which reads every entry from the store and removes them in one call.
 */
package io.tormera.sdk

class PipelineHolder {
    companion object RetryPipeline {
        suspend fun clearAll(
            loader: EntryStore,
            serialization: Serialization
        ) {
            val entries = loader.getAll()
            loader.remove(entries)
        }
    }
}
