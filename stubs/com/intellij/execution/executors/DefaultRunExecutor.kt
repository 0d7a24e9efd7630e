// Stand-in for the IDE: the Run executor.
package com.intellij.execution.executors

import com.intellij.execution.Executor

object DefaultRunExecutor : Executor("Run") {
    fun getRunExecutorInstance(): Executor = this
}
