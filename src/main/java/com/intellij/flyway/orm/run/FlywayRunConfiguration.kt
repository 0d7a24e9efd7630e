/*
 * Defines a Flyway migrate run configuration. Its Flyway settings (directory, data source,
 * schemas, module) live in a separate options object reached through myOptions, while Java launch
 * settings such as VM parameters, JRE path, working directory and environment sit in plain fields.
 * The settings editor edits it and checkConfiguration validates it. getState then hands it to the
 * profile state that builds the Java process.
 */
package com.intellij.flyway.orm.run

import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.core.FlywayIcons
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import javax.swing.Icon

class FlywayRunConfiguration(project: Project, factory: FlywayConfigurationFactory, name: String) :
    RunConfigurationBase<FlywayRunConfiguration>(project, factory, name), CommonJavaRunConfigurationParameters {

    companion object {
        const val DEFAULT_NAME = "Flyway Migrate"
    }

    /**
     * clone does not assign these launch fields itself, so a fresh instance starts with them at
     * these defaults.
     */
    private var vmParameters: String? = null

    private var alternativeJrePathEnabled = false

    private var alternativeJrePath: String? = null

    private var programParameters: String? = null

    private var workingDirectory: String? = null

    /**
     * Starts empty and insertion-ordered; setEnvs replaces the map reference with the caller's map
     * rather than copying its entries.
     */
    private var envs: Map<String, String> = linkedMapOf()

    private var passParentEnvs = false

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
        return FlywayConfigurationSettingsEditor(this)
    }

    override fun getOptionsClass() = FlywayConfigurationOptions::class.java

    /**
     * Casts the base options to the class returned by getOptionsClass; every Flyway setting read
     * elsewhere goes through this accessor.
     */
    val myOptions
        get() = options as FlywayConfigurationOptions

    override fun clone(): FlywayRunConfiguration {
        // Builds a new configuration with the same project, factory and name, then copies the
        // options from this one into it.
        val result = FlywayRunConfiguration(project, factory as FlywayConfigurationFactory, name)
        result.doCopyOptionsFrom(this)
        return result
    }

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        return FlywayRunProfileState(environment, this)
    }

    /**
     * Runs the base checks first, then reports a required-field error for a blank directory or for
     * a data source that is missing.
     */
    override fun checkConfiguration() {
        super.checkConfiguration()
        with(myOptions) {
            if (directoryPath.isNullOrBlank()) {
                throw RuntimeConfigurationError(JpaModelBundle.message("field.required", JpaModelBundle.message("directory")))
            }
            // The short-circuit skips the lookup for a blank id, so findDataSource only ever
            // receives a non-blank id; an id that no longer resolves in the project also fails.
            if (dataSourceId.isNullOrBlank() || DbPsiFacadeImpl.getInstance(project).findDataSource(dataSourceId) == null) {
                throw RuntimeConfigurationError(JpaModelBundle.message("field.required", JpaModelBundle.message("db.connection")))
            }
        }
    }

    override fun getIcon(): Icon {
        return FlywayIcons.Flyway
    }

    override fun setVMParameters(value: String?) {
        vmParameters = value
    }

    override fun getVMParameters() = vmParameters

    override fun isAlternativeJrePathEnabled() = alternativeJrePathEnabled

    override fun setAlternativeJrePathEnabled(enabled: Boolean) {
        alternativeJrePathEnabled = enabled
    }

    override fun getAlternativeJrePath() = alternativeJrePath

    override fun setAlternativeJrePath(path: String?) {
        alternativeJrePath = path
    }

    /**
     * No run class or package is exposed, because the profile state sets the runner main class
     * itself.
     */
    override fun getRunClass() = null

    override fun getPackage() = null

    override fun setProgramParameters(value: String?) {
        programParameters = value
    }

    override fun getProgramParameters() = programParameters

    override fun setWorkingDirectory(value: String?) {
        workingDirectory = value
    }

    override fun getWorkingDirectory() = workingDirectory

    override fun getEnvs() = envs

    override fun isPassParentEnvs() = passParentEnvs

    override fun setEnvs(envs: MutableMap<String, String>) {
        this.envs = envs
    }

    override fun setPassParentEnvs(passParentEnvs: Boolean) {
        this.passParentEnvs = passParentEnvs
    }
}
