/*
 * Binds one processor to one request and runs process on that request each time it is invoked.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

internal class ProcessTask(
    val processor: RequestProcessor,
    val request: ProcessorRequest,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        processor.process(request)
    }
}
