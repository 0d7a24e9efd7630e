/*
 * Drives the migrate action end to end against an H2 database file in the temp directory. The
 * action is updated and performed on the Swing thread, pending SQL scripts are applied, and the
 * run configuration it creates is reused on the next run. Other tests cover the hidden action
 * without the Flyway library and the ORM framework check in the ORM view popup. They also cover
 * the configuration's validation messages and the system properties handed to the runner JVM.
 */
package com.intellij.flyway.orm

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.orm.action.FlywayMigrateAction
import com.intellij.flyway.orm.run.FlywayRunConfiguration
import com.intellij.flyway.orm.run.FlywayRunProfileState
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.sql.DriverManager
import javax.swing.SwingUtilities

class FlywayMigrateTest {
    @TempDir
    lateinit var dir: File
    private val action get() = PluginXml.action(FlywayMigrateAction.ID) as AnAction
    /**
     * A file-based H2 URL, so the data outlives each connection and the runner and tables() see
     * the same database.
     */
    private val url get() = "jdbc:h2:${dir.path}/db"

    /**
     * Returns whether update left the action enabled and visible, and performs it only in that
     * case.
     */
    private fun migrate(project: Project, place: String = "MainMenu"): Boolean {
        val e = event(project, place)
        SwingUtilities.invokeAndWait {
            action.update(e)
            if (e.presentation.isEnabledAndVisible) action.actionPerformed(e)
        }
        // Submits an empty task and waits for it, as a barrier for work the action queued on the
        // same executor before it.
        AppExecutorUtil.getAppExecutorService().submit {}.get()
        return e.presentation.isEnabledAndVisible
    }

    /**
     * Reads the table names in the PUBLIC schema with the sa/pw credentials the test data sources
     * use; generateSequence ends at the first null, which comes once the result set is exhausted.
     */
    private fun tables() = DriverManager.getConnection(url, "sa", "pw").use { c ->
        c.createStatement().executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")
            .use { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toSet() }
    }

    @Test
    fun `migrate applies pending migrations and reuses its configuration`() {
        // The URL equals data source ds0's URL, which is how this config gets paired with a data
        // source.
        dir.write("flyway.conf", "flyway.url=$url\nflyway.locations=classpath:db/migration\n")
        dir.write("src/main/resources/db/migration/V1__person.sql", "CREATE TABLE person (id INT);")
        val project = testProject(dir, url)
        assertTrue(migrate(project))
        assertTrue("PERSON" in tables())
        // V1 is already recorded as applied, so the second run only has V2 to apply.
        dir.write("src/main/resources/db/migration/V2__address.sql", "CREATE TABLE address (id INT);")
        migrate(project)
        assertTrue("ADDRESS" in tables())
        // Both runs must have shared one settings entry, which is also the selected one. Its
        // directory stays the classpath: text from flyway.conf.
        val settings = RunManager.getInstance(project).allSettings.single()
        assertEquals(settings, RunManager.getInstance(project).selectedConfiguration)
        assertEquals("classpath:db/migration", (settings.configuration as FlywayRunConfiguration).myOptions.directoryPath)
    }

    @Test
    fun `without Flyway the action is hidden and performing it warns and runs nothing`() {
        // No libraries means neither Flyway nor H2 is on the project, so update must hide the
        // action.
        val project = testProject(dir, url, libraries = emptyList())
        assertFalse(migrate(project))
        val out = ByteArrayOutputStream()
        val console = System.out
        // The warning is expected on stdout, so it is captured here and restored in finally even
        // if the action throws.
        System.setOut(PrintStream(out, true))
        try {
            // Called directly, without update, so the action's own check must stop the run.
            action.actionPerformed(event(project, "MainMenu"))
        } finally {
            System.setOut(console)
        }
        assertTrue("Flyway library not found" in out.toString())
        assertTrue(RunManager.getInstance(project).allSettings.isEmpty())
    }

    @Test
    fun `in the ORM view popup the action needs a framework`() {
        val project = testProject(dir)
        // Without ORM_FRAMEWORK in the event the action stays hidden in this place, though Flyway
        // is on the libraries; any OrmFramework value makes it visible.
        val e = event(project, "OrmViewPopup")
        action.update(e)
        assertFalse(e.presentation.isEnabledAndVisible)
        val withFramework = event(project, "OrmViewPopup", StructureKeys.ORM_FRAMEWORK to object : OrmFramework {})
        action.update(withFramework)
        assertTrue(withFramework.presentation.isEnabledAndVisible)
    }

    @Test
    fun `checkConfiguration requires a directory and an existing data source`() {
        // A configuration fresh from the factory has no directory yet, so that error comes first.
        val config = flywayConfiguration(testProject(dir, url))
        assertEquals("Directory is required", assertThrows<RuntimeConfigurationError> { config.checkConfiguration() }.message)
        config.myOptions.directoryPath = "classpath:db/migration"
        // An id that matches no data source gets the same error as a missing one; ds0 is the id of
        // the first URL given to testProject.
        config.myOptions.dataSourceId = "gone"
        assertEquals("DB connection is required", assertThrows<RuntimeConfigurationError> { config.checkConfiguration() }.message)
        config.myOptions.dataSourceId = "ds0"
        config.checkConfiguration()
    }

    @Test
    fun `the runner gets locations, credentials, schemas and baseline as system properties`() {
        val project = testProject(dir, url)
        val migrations = File(dir, "src/main/resources/db/migration").apply { mkdirs() }
        val config = flywayConfiguration(project)
        fun parameters(locations: String) = config.myOptions.run {
            directoryPath = locations
            // Sets the directory option, then builds the runner's Java parameters and returns only
            // the VM options.
            FlywayRunProfileState(ExecutionEnvironment(DefaultRunExecutor, project, config), config).createJavaParameters().vmParametersList.list
        }
        config.myOptions.apply { dataSourceId = "ds0"; schemas = "S1,S2"; baselineOnMigrate = true }
        val params = parameters("classpath:db/migration,db/extra")
        // The classpath: entry becomes a filesystem: path to the existing migrations directory,
        // while db/extra is passed through as written.
        assertTrue("-Dflyway.locations=filesystem:${migrations.path},db/extra" in params, params.toString())
        // Username and password come from data source ds0; schemas and baseline come from the
        // options set above.
        assertTrue(params.containsAll(listOf("-Dflyway.jdbcUrl=$url", "-Dflyway.username=sa", "-Dflyway.password=pw",
            "-Dflyway.schemas=S1,S2", "-Dflyway.baselineOnMigrate=true")), params.toString())
        // With no classpath: entry, each bare entry gets the filesystem: prefix, and one already
        // prefixed is kept as it is.
        assertTrue("-Dflyway.locations=filesystem:a,filesystem:/b,filesystem:c" in parameters("a,filesystem:/b,c"))
    }
}
