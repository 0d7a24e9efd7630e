// Stand-in for the IDE: modules (a content root and its source and resource roots).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

class Module(val project: Project, val name: String, val contentRoot: VirtualFile, val sourceRoots: List<VirtualFile>)

class ModuleManager(private val project: Project) {
    private val moduleList = mutableListOf<Module>()
    val modules: Array<Module> get() = moduleList.toTypedArray()

    fun newModule(name: String, contentRoot: VirtualFile, sourceRoots: List<VirtualFile>) =
        Module(project, name, contentRoot, sourceRoots).also { moduleList += it }

    fun findModuleByName(name: String) = moduleList.firstOrNull { it.name == name }

    /**
     * First created module whose content root holds the file, where the IDE picks the innermost
     * root.
     */
    fun findModuleForFile(file: VirtualFile) = moduleList.firstOrNull { VfsUtilCore.isAncestor(it.contentRoot, file, false) }

    companion object {
        fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
    }
}
