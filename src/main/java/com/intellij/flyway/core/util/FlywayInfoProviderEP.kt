package com.intellij.flyway.core.util

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

/**
 * Tells whether a project can use Flyway and which Flyway configs a directory holds.
 */
interface FlywayInfoProviderEP {
    fun isFlywaySupported(project: Project): Boolean

    fun getFlywayConfigsForDirectory(directory: PsiDirectory): List<FlywayProjectConfigs>

    companion object {
        val EP_NAME = ExtensionPointName<FlywayInfoProviderEP>("com.intellij.flyway.infoProvider")
    }
}
