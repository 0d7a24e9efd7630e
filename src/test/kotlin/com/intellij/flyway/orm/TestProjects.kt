/*
 * Helpers shared by the tests: building a project over a temp directory, creating a Flyway run
 * configuration, writing files, building action events and compiling generated sources.
 */
package com.intellij.flyway.orm

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.flyway.orm.run.FlywayConfigurationType
import com.intellij.flyway.orm.run.FlywayRunConfiguration
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import org.flywaydb.core.Flyway
import java.io.File
import javax.tools.ToolProvider

/** A project over [dir]: module "app" with java and resources roots, Flyway and H2 unless [libraries] says otherwise, data sources ds0, ds1… */
fun testProject(dir: File, vararg urls: String, libraries: List<Class<*>> = listOf(Flyway::class.java, org.h2.Driver::class.java)): Project {
    val project = Project(dir.path)
    // Each class contributes the jar or class directory it was loaded from as a library path.
    project.libraries += libraries.map { PathUtil.getJarPathForClass(it) }
    val roots = listOf("src/main/java", "src/main/resources").map { VirtualFile(File(dir, it).apply { mkdirs() }) }
    ModuleManager.getInstance(project).newModule("app", VirtualFile(dir), roots)
    // The index serves as both name and uniqueId, so testProject(dir, a, b) yields ds0 for a and
    // ds1 for b. All of them use user sa and password pw.
    urls.forEachIndexed { i, url -> DbPsiFacadeImpl.getInstance(project).dataSources += DbDataSource(LocalDataSource("ds$i", "ds$i", url, "sa", "pw")) }
    return project
}

/** A new configuration from the registered Flyway type's factory. */
fun flywayConfiguration(project: Project) = ConfigurationTypeUtil.findConfigurationType(FlywayConfigurationType::class.java)
    .configurationFactories.single().createTemplateConfiguration(project) as FlywayRunConfiguration

/**
 * Creates missing parent directories, then overwrites the file and returns it.
 */
fun File.write(path: String, text: String) = resolve(path).apply { parentFile.mkdirs(); writeText(text) }

/**
 * The data lookup answers "project" with the project. Any other id gets the value of the first
 * pair whose key has that name, or null if there is none.
 */
fun event(project: Project, place: String, vararg data: Pair<DataKey<*>, Any>) =
    AnActionEvent({ id -> if (id == "project") project else data.firstOrNull { it.first.name == id }?.second }, place)

/** Whether javac compiles the file against flyway-core. */
fun compiles(file: File, out: File) =
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", PathUtil.getJarPathForClass(Flyway::class.java), "-d", out.path, file.path) == 0
