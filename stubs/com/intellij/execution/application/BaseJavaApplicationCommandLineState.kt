// Stand-in for the IDE: a run state that starts a Java program in a new JVM.
package com.intellij.execution.application

import com.intellij.execution.Executor
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

abstract class BaseJavaApplicationCommandLineState<T : RunConfiguration>(val environment: ExecutionEnvironment, protected val configuration: T) :
    RunProfileState {
    abstract fun createJavaParameters(): JavaParameters
    protected open fun isReadActionRequired() = true

    protected open fun startProcess(): OSProcessHandler {
        val command = createJavaParameters().toCommandLine()
        return OSProcessHandler(ProcessBuilder(command).redirectErrorStream(true).start())
    }

    /**
     * Only starts the process; in the IDE, execute also builds a console and returns an
     * ExecutionResult.
     */
    override fun execute(executor: Executor) = startProcess()
}
