/*
 * Checks whether a slash-separated path names a Java package that includes the given directory.
 * For example, "/db/migration" becomes package "db.migration" with last part "migration". A
 * directory whose path lacks "migration" is rejected before any package lookup runs.
 */
package com.intellij.flyway.orm

import com.intellij.flyway.core.util.FlywayJavaService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory

class FlywayJavaServiceImpl(val project: Project) : FlywayJavaService {
    override fun isDirectoryInClasspath(path: String, psiDirectory: PsiDirectory): Boolean {
        val psiPackageName = path.removePrefix("/").replace('/', '.')
        val psiPackagePart = psiPackageName.substringAfterLast('.')
        //prefiltering
        if (!psiDirectory.virtualFile.path.contains(psiPackagePart)) return false
        val psiPackage = JavaPsiFacade.getInstance(project).findPackage(psiPackageName) ?: return false
        // The result is true when any package directory within the directory's resolve scope is
        // the directory itself or one of its ancestors.
        return psiPackage.getDirectories(psiDirectory.getResolveScope()).any {
            VfsUtilCore.isAncestor(it.virtualFile, psiDirectory.virtualFile, false)
        }
    }
}
