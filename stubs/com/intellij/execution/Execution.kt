// Stand-in for the IDE: the run manager (configurations kept for the session) and running a configuration.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

open class Executor(val id: String)

interface CommonJavaRunConfigurationParameters {
    fun setVMParameters(value: String?)
    fun getVMParameters(): String?
    fun isAlternativeJrePathEnabled(): Boolean
    fun setAlternativeJrePathEnabled(enabled: Boolean)
    fun getAlternativeJrePath(): String?
    fun setAlternativeJrePath(path: String?)
    fun getRunClass(): String?
    fun getPackage(): String?
    fun setProgramParameters(value: String?)
    fun getProgramParameters(): String?
    fun setWorkingDirectory(value: String?)
    fun getWorkingDirectory(): String?
    fun getEnvs(): Map<String, String>
    fun isPassParentEnvs(): Boolean
    fun setEnvs(envs: MutableMap<String, String>)
    fun setPassParentEnvs(passParentEnvs: Boolean)
}

class RunnerAndConfigurationSettings(val configuration: RunConfiguration) {
    val type: ConfigurationType get() = configuration.factory!!.type
    val name get() = configuration.name
}

class RunManager(private val project: Project) {
    private val settings = mutableListOf<RunnerAndConfigurationSettings>()
    val allSettings: List<RunnerAndConfigurationSettings> get() = settings.toList()
    var selectedConfiguration: RunnerAndConfigurationSettings? = null

    fun findConfigurationByTypeAndName(type: ConfigurationType, name: String) = settings.firstOrNull { it.type == type && it.name == name }

    fun createConfiguration(name: String, factory: ConfigurationFactory) =
        RunnerAndConfigurationSettings(factory.createTemplateConfiguration(project).also { it.name = name })

    fun addConfiguration(settings: RunnerAndConfigurationSettings) {
        if (settings !in this.settings) this.settings += settings
    }

    companion object {
        fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
    }
}

object ProgramRunnerUtil {
    /** Checks the configuration (an error is shown and nothing runs), then runs it and waits for its process. */
    fun executeConfiguration(settings: RunnerAndConfigurationSettings, executor: Executor) {
        val configuration = settings.configuration
        try {
            configuration.checkConfiguration()
        } catch (e: RuntimeConfigurationError) {
            Messages.showErrorDialog(configuration.project, e.message!!, "Cannot run '${settings.name}'")
            return
        }
        println("Running '${settings.name}'")
        val environment = ExecutionEnvironment(executor, configuration.project, configuration)
        // Unlike the IDE, where running a configuration returns once the process is started, this
        // stub blocks until the process exits, so callers see its results as soon as it returns.
        configuration.getState(executor, environment)?.execute(executor)?.apply {
            startNotify()
            waitFor()
        }
    }
}
