/*
 * Wraps a Job as a () -> Unit callback that starts it.
 */
package io.tormera.sdk

import kotlinx.coroutines.Job

internal class JobStarter(private val job: Job) : () -> Unit {
    override fun invoke() {
        job.start()
    }
}
