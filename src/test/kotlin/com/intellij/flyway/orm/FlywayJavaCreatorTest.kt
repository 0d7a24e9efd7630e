/*
 * Checks that createJavaMigrationFile writes a migration class into a temporary project. The class
 * is Java by default and Kotlin on request. It uses JdbcTemplate only when a library holding that
 * class is among the project's libraries. A second file with the same name gives null.
 */
package com.intellij.flyway.orm

import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class FlywayJavaCreatorTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each call builds a new project over the same temp dir, so files written by an earlier call
     * are still on disk. springDir, if given, is added as a library root, and the created PSI file
     * is turned back into a java.io.File.
     */
    private fun create(className: String, language: SourceLanguage = SourceLanguage.JAVA, springDir: File? = null): File? {
        val project = testProject(dir)
        springDir?.let { project.libraries += it.path }
        val target = PsiDirectory(project, VirtualFile(File(dir, "src/main/java/db/migration").apply { mkdirs() }))
        return FlywayJavaCreator.createJavaMigrationFile(JavaMigrationModel("db.migration", className), target, language)?.let { File(it.virtualFile.path) }
    }

    @Test
    fun `migration classes use JdbcTemplate only when Spring is there, in Java or Kotlin`() {
        val plain = create("V2__Plain")!!
        assertTrue("package db.migration;" in plain.readText() && "public class V2__Plain extends BaseJavaMigration" in plain.readText())
        assertFalse("JdbcTemplate" in plain.readText())
        // The plain class must compile with only flyway-core on the classpath.
        assertTrue(compiles(plain, File(dir, "out")))

        // An empty class file at the org/springframework/jdbc/core path is all this library holds.
        val spring = File(dir, "spring").apply { File(this, "org/springframework/jdbc/core").mkdirs() }
        File(spring, "org/springframework/jdbc/core/JdbcTemplate.class").createNewFile()
        assertTrue("new JdbcTemplate(" in create("V3__Spring", springDir = spring)!!.readText())

        val kotlin = create("V4__Kotlin", SourceLanguage.KOTLIN)!!
        assertTrue(kotlin.name == "V4__Kotlin.kt" && "class V4__Kotlin : BaseJavaMigration()" in kotlin.readText())
    }

    @Test
    fun `the same name twice is reported and gives null`() {
        create("V2__Twice")
        assertNull(create("V2__Twice"))
    }
}
