package com.prilavik.its.scan

/**
 * Runs a task after a delay and returns a handle that can cancel it.
 */
interface Scheduler {
    /**
     * delayMs is in milliseconds. ScanFlow keeps each handle so it can cancel the pending task.
     */
    fun schedule(delayMs: Long, task: () -> Unit): Cancellable
}
