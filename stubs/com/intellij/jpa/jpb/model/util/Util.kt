// Stand-in for the JPA model plug-in: library lookups in the project's jars, the edition, and an element's module.
package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.io.File
import java.util.zip.ZipFile

object HProjectUtils {
    /** Whether a library jar (or class directory) of the project holds the class. */
    fun isClassAvailableInLibraries(project: Project, module: Module?, className: String): Boolean {
        val entry = className.replace('.', '/') + ".class"
        return project.libraries.map(::File).any {
            if (it.isDirectory) File(it, entry).exists() else it.isFile && ZipFile(it).use { zip -> zip.getEntry(entry) != null }
        }
    }
}

object DiffHelper {
    fun isFlywaySupported(project: Project) = HProjectUtils.isClassAvailableInLibraries(project, null, "org.flywaydb.core.Flyway")
}

object JpaUtils {
    /** The stand-in is the free edition. */
    fun isUltimate() = false
}

val PsiElement.module: Module? get() = ModuleManager.getInstance(project).findModuleForFile(virtualFile)

fun PsiElement.module(): Module? = module
