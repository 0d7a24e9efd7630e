package com.intellij.flyway.core.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

/**
 * Resolves `classpath:` locations against the project's packages.
 */
interface FlywayJavaService {
    /**
     * Whether the directory lies in (or under) a directory of the package that the classpath [path] names.
     */
    fun isDirectoryInClasspath(path: String, psiDirectory: PsiDirectory): Boolean

    companion object {
        fun getInstance(project: Project): FlywayJavaService = project.getService(FlywayJavaService::class.java)
    }
}
