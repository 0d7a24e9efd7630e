// Stand-in for the IDE: the project's JDK and the class path of its libraries.
package com.intellij.openapi.roots

import com.intellij.execution.configurations.PathsList
import com.intellij.openapi.project.Project

/** A JDK: the one running here. */
class Sdk(val homePath: String)

class ProjectRootManager(private val project: Project) {
    val projectSdk: Sdk? get() = Sdk(System.getProperty("java.home"))

    companion object {
        fun getInstance(project: Project): ProjectRootManager = project.getService(ProjectRootManager::class.java)
    }
}

/** Every project entry here is a runtime library, so the filters narrow nothing. */
class OrderEnumerator private constructor(private val project: Project) {
    fun librariesOnly() = this
    fun runtimeOnly() = this
    fun classes() = this
    fun collectPaths(list: PathsList) = project.libraries.forEach(list::add)

    companion object {
        fun orderEntries(project: Project) = OrderEnumerator(project)
    }
}
