// Stand-in for the IDE: the application's background executor.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
    /** One worker, so tasks run in the order they were submitted. */
    private val service = Executors.newSingleThreadExecutor { Thread(it, "ApplicationPool").apply { isDaemon = true } }

    fun getAppExecutorService(): ExecutorService = service
}
