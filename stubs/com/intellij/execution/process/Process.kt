// Stand-in for the IDE: a started process, its output piped to the console, and its listeners.
package com.intellij.execution.process

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class ProcessEvent(val processHandler: OSProcessHandler, val exitCode: Int)

interface ProcessListener {
    fun processTerminated(event: ProcessEvent) {}
}

class OSProcessHandler(private val process: Process) {
    private val listeners = CopyOnWriteArrayList<ProcessListener>()
    private var pump: Thread? = null

    fun addProcessListener(listener: ProcessListener) {
        listeners += listener
    }

    /** Pipes the output to the console; when the process ends, each listener hears of it. */
    fun startNotify() {
        pump = thread {
            process.inputStream.bufferedReader().forEachLine(::println)
            val exitCode = process.waitFor()
            println("Process finished with exit code $exitCode")
            listeners.forEach { it.processTerminated(ProcessEvent(this, exitCode)) }
        }
    }

    fun waitFor() = pump?.join()
}
