package com.intellij.flyway.core.util

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.jpa.jpb.model.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.io.File
import java.util.Collections
import java.util.Properties
import java.util.WeakHashMap

object FlywayHelper {
    private const val DEFAULT_LOCATION = "classpath:db/migration"
    private val supported = Collections.synchronizedMap(WeakHashMap<Project, Boolean>())

    /**
     * Whether a registered provider supports Flyway in the project. With [cached], the answer last computed for
     * the project is reused; otherwise the providers are asked and their answer is kept.
     */
    fun isFlywaySupported(project: Project, cached: Boolean = true): Boolean {
        if (cached) supported[project]?.let { return it }
        return FlywayInfoProviderEP.EP_NAME.extensionList.any { it.isFlywaySupported(project) }.also { supported[project] = it }
    }

    /**
     * The module's configs (from the providers, and from `flyway.conf` in its content root), each paired with the
     * id of the data source whose URL is the config's URL. Configs without such a data source are left out.
     */
    fun getFlywayConfigsForModule(module: Module): List<Pair<String, FlywayProjectConfigs>> {
        val root = PsiDirectory(module.project, module.contentRoot)
        val configs = FlywayInfoProviderEP.EP_NAME.extensionList.flatMap { it.getFlywayConfigsForDirectory(root) } + listOfNotNull(readFlywayConf(module))
        val dataSources = DbPsiFacadeImpl.getInstance(module.project).dataSources.mapNotNull { DataSourceFun.getLocalDataSource(it) }
        return configs.mapNotNull { config -> dataSources.firstOrNull { it.url == config.url }?.let { it.uniqueId to config } }
    }

    fun getFlywayConfigsForDataSource(project: Project, dataSourceId: String): FlywayProjectConfigs? =
        ProjectUtil.getModules(project).flatMap { getFlywayConfigsForModule(it) }.firstOrNull { it.first == dataSourceId }?.second

    /**
     * The data source and config of the element's module whose locations cover the element's directory.
     */
    fun getAssociatedDataSourceId(element: PsiElement): Pair<String, FlywayProjectConfigs?>? {
        val directory = element as? PsiDirectory ?: (element as? PsiFile)?.containingDirectory ?: return null
        val module = element.module ?: return null
        return getFlywayConfigsForModule(module).firstOrNull { (_, config) ->
            (config.locations ?: DEFAULT_LOCATION).split(',').map { it.trim() }.any { covers(it, directory, module) }
        }
    }

    private fun covers(location: String, directory: PsiDirectory, module: Module): Boolean {
        if (location.startsWith("filesystem:")) {
            val path = File(location.removePrefix("filesystem:")).let { if (it.isAbsolute) it else File(module.contentRoot.path, it.path) }
            return VfsUtilCore.isAncestor(VirtualFile(path), directory.virtualFile, false)
        }
        return FlywayJavaService.getInstance(module.project).isDirectoryInClasspath(location.removePrefix("classpath:"), directory)
    }

    private fun readFlywayConf(module: Module): FlywayProjectConfigs? {
        val file = File(module.contentRoot.path, "flyway.conf").takeIf { it.isFile } ?: return null
        val properties = Properties().apply { file.reader().use { load(it) } }
        return FlywayProjectConfigs(
            module.name,
            properties.getProperty("flyway.url"),
            properties.getProperty("flyway.locations"),
            properties.getProperty("flyway.schemas"),
            properties.getProperty("flyway.defaultSchema"),
            properties.getProperty("flyway.baselineOnMigrate").toBoolean(),
        )
    }
}
