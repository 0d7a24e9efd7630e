// Stand-in for the IDE: run configurations, their options and factories, and the Java command line they start.
package com.intellij.execution.configurations

import com.intellij.execution.Executor
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.Sdk
import java.io.File
import javax.swing.Icon
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ConfigurationFactory(val type: ConfigurationType) {
    open fun getId(): String = type.id
    open fun isApplicable(project: Project) = true
    abstract fun createTemplateConfiguration(project: Project): RunConfiguration
    open fun isEditableInDumbMode() = false
}

object ConfigurationTypeUtil {
    /** The instance that plugin.xml registers. */
    fun <T : ConfigurationType> findConfigurationType(type: Class<T>): T =
        ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList.filterIsInstance(type).single()
}

interface RunProfileState {
    fun execute(executor: Executor): OSProcessHandler
}

interface RunConfiguration {
    val project: Project
    val factory: ConfigurationFactory?
    var name: String
    fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>
    fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState?
    fun checkConfiguration()
    fun getIcon(): Icon?
    fun clone(): RunConfiguration
}

/**
 * A plain Exception here; in the IDE this class extends RuntimeConfigurationException, which is a
 * ConfigurationException.
 */
class RuntimeConfigurationError(message: String) : Exception(message)

/** Options kept by property name; the delegates give each property its default until it is set. */
open class RunConfigurationOptions {
    private val values = HashMap<String, Any?>()

    protected fun string() = property<String?>(null)

    protected fun <V> property(default: V) = object : ReadWriteProperty<Any, V> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>) = values.getOrDefault(property.name, default) as V

        override fun setValue(thisRef: Any, property: KProperty<*>, value: V) {
            values[property.name] = value
        }
    }

    fun copyFrom(other: RunConfigurationOptions) {
        values.clear()
        values.putAll(other.values)
    }
}

open class ModuleBasedConfigurationOptions : RunConfigurationOptions() {
    var module by string()
}

abstract class RunConfigurationBase<T>(override val project: Project, override val factory: ConfigurationFactory?, override var name: String) :
    RunConfiguration {
    protected open fun getOptionsClass(): Class<out RunConfigurationOptions> = RunConfigurationOptions::class.java

    protected val options: RunConfigurationOptions by lazy { getOptionsClass().getDeclaredConstructor().newInstance() }

    protected fun doCopyOptionsFrom(other: RunConfigurationBase<T>) = options.copyFrom(other.options)

    override fun checkConfiguration() {}
    override fun getIcon(): Icon? = factory?.type?.icon
}

class ParametersList {
    val list = mutableListOf<String>()
    fun add(parameter: String) {
        list += parameter
    }
}

class PathsList {
    val pathList = mutableListOf<String>()
    fun add(path: String) {
        pathList += path
    }

    fun addFirst(path: String) = pathList.add(0, path)
}

class JavaParameters {
    var jdk: Sdk? = null
    var mainClass: String? = null
    val classPath = PathsList()
    val vmParametersList = ParametersList()

    /** The project's encoding is UTF-8 here. */
    fun setDefaultCharset(project: Project) = vmParametersList.add("-Dfile.encoding=UTF-8")

    /** `<jdk>/bin/java <vm parameters> -cp <class path> <main class>` */
    fun toCommandLine(): List<String> = listOf(File(jdk!!.homePath, "bin/java").path) + vmParametersList.list +
        listOf("-cp", classPath.pathList.joinToString(File.pathSeparator), mainClass!!)
}
