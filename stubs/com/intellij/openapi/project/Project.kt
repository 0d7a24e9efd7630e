// Stand-in for the IDE: the project model (a project over a directory, its modules, libraries and services).
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import java.io.File

class Project(val basePath: String) : Disposable {
    val name: String get() = File(basePath).name

    /** Paths of the library jars (or class directories) of the project's modules. */
    val libraries = mutableListOf<String>()
    private val services = HashMap<Class<*>, Any>()
    var isDisposed = false
        private set

    /**
     * The project service of that type: the implementation that plugin.xml registers for it, else the class
     * itself; made once, with this project when its constructor takes one.
     */
    @Synchronized
    fun <T> getService(type: Class<T>): T {
        val service = services.getOrPut(type) {
            val impl = PluginXml.elements("com.intellij.projectService")
                .firstOrNull { it.getAttribute("serviceInterface") == type.name }
                ?.let { Class.forName(it.getAttribute("serviceImplementation")) } ?: type
            val constructor = impl.declaredConstructors.first()
            if (constructor.parameterCount == 1) constructor.newInstance(this) else constructor.newInstance()
        }
        return type.cast(service)
    }

    override fun dispose() {
        isDisposed = true
    }
}

object ProjectUtil {
    fun getModules(project: Project): List<Module> = ModuleManager.getInstance(project).modules.toList()
}

val Project.modules: Array<Module> get() = ModuleManager.getInstance(this).modules
