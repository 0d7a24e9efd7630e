/*
 * Provides the Java side of FlywayInfoProviderEP: DiffHelper decides whether Flyway is supported
 * in the project, and every directory gets an empty list of configs.
 */
package com.intellij.flyway.orm

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.util.FlywayInfoProviderEP
import com.intellij.jpa.jpb.model.util.DiffHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

/**
 * Implementation of [FlywayInfoProviderEP] for Java.
 */
@Suppress("unused")
open class FlywayInfoJavaProvider : FlywayInfoProviderEP {
    override fun isFlywaySupported(project: Project): Boolean = DiffHelper.isFlywaySupported(project)
    override fun getFlywayConfigsForDirectory(directory: PsiDirectory): List<FlywayProjectConfigs> = emptyList()
}
