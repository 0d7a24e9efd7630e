/*
 * Builds and starts the Java process that runs Flyway migrate for a configuration.
 * createJavaParameters uses the project SDK and the project's runtime library classpath, with the
 * runner's jar placed first. It passes the Flyway settings as -Dflyway system properties built
 * from the options and from the data source's URL, username and password. Classpath-style
 * locations are rewritten to filesystem paths when their package resolves to a directory.
 * startProcess attaches a listener that refreshes the data source once the process terminates.
 */
package com.intellij.flyway.orm.run

import com.intellij.database.dataSource.localDataSource
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.execution.application.BaseJavaApplicationCommandLineState
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.rt.IdeaFlywayRunner
import com.intellij.javaee.jpa.jpb.model.db.DataStoreUtils
import com.intellij.javaee.jpa.jpb.model.db.refreshDataSource
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.util.PathUtil

class FlywayRunProfileState(environment: ExecutionEnvironment, configuration: FlywayRunConfiguration) :
    BaseJavaApplicationCommandLineState<FlywayRunConfiguration>(environment, configuration) {

    private val project
        get() = environment.project

    override fun startProcess(): OSProcessHandler {
        val handler = super.startProcess()
        handler.addProcessListener(object : ProcessListener {
            override fun processTerminated(event: ProcessEvent) {
                // The refresh runs on every termination, whether the migration succeeded or not;
                // the id is asserted non-null, which checkConfiguration requires.
                refreshDataSource(project, configuration.myOptions.dataSourceId!!)
            }
        })
        return handler
    }

    override fun createJavaParameters(): JavaParameters {
        val parameters = JavaParameters()
        parameters.jdk = ProjectRootManager.getInstance(project).projectSdk
        parameters.setDefaultCharset(project)
        // Only library classes of runtime scope are collected, not module outputs.
        OrderEnumerator.orderEntries(project).librariesOnly().runtimeOnly().classes().collectPaths(parameters.classPath)
        parameters.mainClass = "com.intellij.flyway.rt.IdeaFlywayRunner"
        // addFirst places the jar containing IdeaFlywayRunner ahead of the project libraries on
        // the classpath.
        parameters.classPath.addFirst(PathUtil.getJarPathForClass(IdeaFlywayRunner::class.java))
        val vmParametersList = parameters.vmParametersList
        initParams(vmParametersList)
        return parameters
    }

    private fun initParams(params: ParametersList) {
        with(configuration.myOptions) {
            // The path is asserted non-null, which the blank check in checkConfiguration requires.
            val locations = prepareLocations(directoryPath!!)
            params.add("-Dflyway.locations=$locations")
            params.add("-Dflyway.baselineOnMigrate=${baselineOnMigrate}")
            if (!schemas.isNullOrBlank()) params.add("-Dflyway.schemas=$schemas")
            val dataSource = DbPsiFacadeImpl.getInstance(project).findDataSource(dataSourceId!!)
            if (dataSource != null) {
                // A missing data source, or one without a local counterpart, adds no URL or
                // credentials; the latter returns from initParams early.
                with(dataSource.localDataSource ?: return) {
                    params.add("-Dflyway.jdbcUrl=$url")
                    // A blank username is left out rather than passed empty; the password below
                    // follows the same rule.
                    if (username.isNotBlank()) params.add("-Dflyway.username=$username")
                    val pass = DataStoreUtils.getDataSourcePassword(project, this, true)?.toString()
                    if (!pass.isNullOrBlank()) params.add("-Dflyway.password=$pass")
                }
            }
        }
    }

    // Classpath locations are resolved to the filesystem directory of the matching package when it exists
    private fun prepareLocations(directoryPath: String): String {
        // If the first part is classpath-prefixed, later unprefixed parts are also treated as
        // classpath: "classpath:db/a,db/b" looks up packages db.a and db.b. Without it, "db/a"
        // becomes "filesystem:db/a". Parts are not trimmed, so a space after a comma stays in the
        // path.
        val firstPartIsClasspath = directoryPath.startsWith("classpath:")
        return directoryPath.split(",").joinToString(",") { part ->
            when {
                part.startsWith("filesystem:") -> part
                (part.startsWith("classpath:") || firstPartIsClasspath) -> {
                    // "classpath:/db/migration" gives package db.migration. Only the package's
                    // first directory is used, and an unresolved package keeps the part unchanged.
                    val packageName = part.removePrefix("classpath:").removePrefix("/").replace('/', '.')
                    JavaPsiFacade.getInstance(project).findPackage(packageName)?.directories?.firstOrNull()?.virtualFile?.path?.let {
                        "filesystem:$it"
                    } ?: part
                }
                else -> "filesystem:$part"
            }
        }
    }

    /**
     * Returning false tells the base state not to wrap this run in a read action.
     */
    override fun isReadActionRequired(): Boolean {
        return false
    }

}
