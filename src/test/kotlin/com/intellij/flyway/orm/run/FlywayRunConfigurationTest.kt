/*
 * Tests the Flyway run configuration in three parts. The settings editor must copy the options
 * across and reject bad input. The producer must build a configuration from a migrations directory
 * and recognise it again. The run info provider must report the configuration's module.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.core.run.FlywayRunConfigurationInfoProvider
import com.intellij.flyway.orm.flywayConfiguration
import com.intellij.flyway.orm.testProject
import com.intellij.flyway.orm.write
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

class FlywayRunConfigurationTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the editor round-trips the options and refuses a blank directory or no connection`() {
        val project = testProject(dir, "jdbc:h2:mem:a")
        val config = flywayConfiguration(project)
        config.myOptions.apply {
            directoryPath = File(dir, "src/main/resources/db/migration").path
            dataSourceId = "ds0"; schemas = "S1"; baselineOnMigrate = true; module = "app"
        }
        @Suppress("UNCHECKED_CAST")
        val editor = config.getConfigurationEditor() as SettingsEditor<RunConfiguration>
        editor.resetFrom(config)
        val copy = flywayConfiguration(project)
        // Applying to a second configuration shows that the editor carries all five options, not
        // just the object it was reset from.
        editor.applyTo(copy)
        copy.myOptions.run { assertEquals(listOf(directoryPath, dataSourceId, schemas, baselineOnMigrate, module), listOf(config.myOptions.directoryPath, "ds0", "S1", true, "app")) }

        // A classpath: location is kept as text through reset and apply, not resolved to a path.
        config.myOptions.directoryPath = "classpath:db/migration"
        editor.resetFrom(config)
        editor.applyTo(copy)
        assertEquals("classpath:db/migration", copy.myOptions.directoryPath)

        // A null directory makes applyTo throw, and copy keeps the directory it had before.
        config.myOptions.directoryPath = null
        editor.resetFrom(config)
        assertEquals("Directory is required", assertThrows<RuntimeConfigurationError> { editor.applyTo(copy) }.message)
        assertEquals("classpath:db/migration", copy.myOptions.directoryPath)
        // With a directory set but no data source, the connection error comes instead.
        config.myOptions.directoryPath = "db"
        config.myOptions.dataSourceId = null
        editor.resetFrom(config)
        assertEquals("DB connection is required", assertThrows<RuntimeConfigurationError> { editor.applyTo(copy) }.message)
    }

    @Test
    fun `the producer sets up a configuration for a covered directory and finds it again`() {
        // The URL matches the second data source, so this config pairs with ds1. defaultSchema
        // becomes the schemas option, and a classpath and a filesystem location are listed.
        dir.write("flyway.conf", "flyway.url=jdbc:h2:mem:b\nflyway.defaultSchema=APP\nflyway.baselineOnMigrate=true\nflyway.locations=classpath:db/migration,filesystem:sql\n")
        val project = testProject(dir, "jdbc:h2:mem:a", "jdbc:h2:mem:b")
        // The producer is the only extension registered under the run configuration producer
        // point.
        val producer = ExtensionPointName<LazyRunConfigurationProducer<FlywayRunConfiguration>>("com.intellij.runConfigurationProducer").extensionList.single()
        fun context(path: String) = ConfigurationContext(PsiDirectory(project, VirtualFile(File(dir, path).apply { mkdirs() })))
        val migrations = context("src/main/resources/db/migration")
        // The directory is set to the clicked directory's path with forward slashes, not to the
        // classpath: text.
        val config = producer.createConfigurationFromContext(migrations)!!.configuration as FlywayRunConfiguration
        assertEquals("Flyway Migrate", config.name)
        config.myOptions.run {
            assertEquals(listOf(File(dir, "src/main/resources/db/migration").invariantSeparatorsPath, "ds1", "APP", true, "app"),
                listOf(directoryPath, dataSourceId, schemas, baselineOnMigrate, module))
        }
        assertTrue(producer.isConfigurationFromContext(config, migrations))
        // sql/v2 lies under filesystem:sql, taken relative to the content root, so it gets a
        // configuration too.
        assertTrue(producer.createConfigurationFromContext(context("sql/v2")) != null)
        // The parent db directory does not match the configuration made for db/migration.
        assertFalse(producer.isConfigurationFromContext(config, context("src/main/resources/db")))
        // A configuration holding the classpath: text still matches the migrations directory.
        config.myOptions.directoryPath = "classpath:db/migration"
        assertTrue(producer.isConfigurationFromContext(config, migrations))
        // A directory that no location covers gives no configuration.
        assertNull(producer.createConfigurationFromContext(context("src/main/resources/other")))
    }

    @Test
    fun `run info gives the configuration's module`() {
        val project = testProject(dir)
        val config = flywayConfiguration(project)
        val provider = FlywayRunConfigurationInfoProvider.EP_NAME.extensionList.single()
        val env = ExecutionEnvironment(DefaultRunExecutor, project, config)
        // Without a module option the provider returns null.
        assertNull(provider.getInfo(env))
        config.myOptions.module = "app"
        // With module app set, the reported modules equal the project's module list.
        assertEquals(ProjectUtil.getModules(project), provider.getInfo(env).modules)
    }
}
