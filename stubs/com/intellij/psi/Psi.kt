// Stand-in for the IDE: PSI elements over real files and directories, and Java packages over source roots.
package com.intellij.psi

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

open class PsiElement(val project: Project, val virtualFile: VirtualFile) {
    open val containingFile: PsiFile? get() = null

    /** The module of the element, whose source roots it resolves against. */
    fun getResolveScope(): Module? = ModuleManager.getInstance(project).findModuleForFile(virtualFile)

    companion object {
        @JvmField
        val EMPTY_ARRAY = arrayOf<PsiElement>()
    }
}

class PsiFile(project: Project, virtualFile: VirtualFile) : PsiElement(project, virtualFile) {
    override val containingFile: PsiFile get() = this
    val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { PsiDirectory(project, it) }
}

class PsiDirectory(project: Project, virtualFile: VirtualFile) : PsiElement(project, virtualFile)

class PsiPackage(val qualifiedName: String, private val dirs: List<PsiDirectory>) {
    val directories: Array<PsiDirectory> get() = dirs.toTypedArray()

    fun getDirectories(scope: Module?): Array<PsiDirectory> = dirs.filter { dir ->
        scope == null || scope.sourceRoots.any { VfsUtilCore.isAncestor(it, dir.virtualFile, false) }
    }.toTypedArray()
}

class JavaPsiFacade(private val project: Project) {
    private val sourceRoots get() = ProjectUtil.getModules(project).flatMap { it.sourceRoots }

    /** The package's directories under the modules' source and resource roots; null when there are none. */
    fun findPackage(name: String): PsiPackage? = sourceRoots
        .map { File(it.path, name.replace('.', '/')) }
        .filter { it.isDirectory }
        .map { PsiDirectory(project, VirtualFile(it)) }
        .takeIf { it.isNotEmpty() }
        ?.let { PsiPackage(name, it) }

    /** The source or resource root that holds the file; null outside them. */
    fun sourceRootOf(file: VirtualFile): VirtualFile? = sourceRoots.firstOrNull { VfsUtilCore.isAncestor(it, file, false) }

    /** The package that a directory under a source root stands for; null outside the source roots. */
    fun packageOf(directory: PsiDirectory): String? = sourceRootOf(directory.virtualFile)
        ?.let { File(directory.virtualFile.path).relativeTo(File(it.path)).invariantSeparatorsPath.replace('/', '.') }

    companion object {
        fun getInstance(project: Project): JavaPsiFacade = project.getService(JavaPsiFacade::class.java)
    }
}
