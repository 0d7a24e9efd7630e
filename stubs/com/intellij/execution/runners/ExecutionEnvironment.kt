// Stand-in for the IDE: what one run is made of.
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class ExecutionEnvironment(val executor: Executor, val project: Project, val runProfile: RunConfiguration)
