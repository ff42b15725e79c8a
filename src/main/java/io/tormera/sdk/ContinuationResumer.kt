package io.tormera.sdk

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Resumes only once; a resume racing with completion or cancellation is ignored
internal inline fun <T> CancellableContinuation<T>.resumeIfActive(value: T): Unit { try {
    // The catch covers a completion or cancellation that lands between this check and resume.
    if (isCompleted.not()) {
        resume(value)
    }
} catch (_: IllegalStateException) {
} }
