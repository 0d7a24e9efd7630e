/*
 * Tests the callback creation dialog: its validation and the Java and Kotlin source it writes. It
 * also checks how the event field parses its comma-separated text, the completion's icons and tail
 * text, and the places where the create-callback action shows. The dialog is driven by setting its
 * fields directly and firing focus events at its listeners.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.orm.FlywayCallbackEvent
import com.intellij.flyway.orm.compiles
import com.intellij.flyway.orm.event
import com.intellij.flyway.orm.testProject
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import org.flywaydb.core.Flyway
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.FocusEvent
import java.io.File

class FlywayCallbackTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the dialog validates and writes the callback in Java and Kotlin`() {
        // Unit's class brings the Kotlin standard library onto the project's libraries next to
        // Flyway.
        val project = testProject(dir, libraries = listOf(Flyway::class.java, Unit::class.java))
        val directory = PsiDirectory(project, VirtualFile(File(dir, "src/main/java/db/callback").apply { mkdirs() }))
        // Each call opens a new dialog over the same directory. After the focus-gained events the
        // name field holds Flyway, as the Java case asserts.
        fun dialog(events: String, language: SourceLanguage) = FlywayJavaCallbackDialog(project, directory).apply {
            eventField.text = events
            nameField.focusListeners.forEach { it.focusGained(FocusEvent(nameField, FocusEvent.FOCUS_GAINED)) }
            generationLanguage = language
        }
        val blank = dialog("bogus", SourceLanguage.JAVA).apply { nameField.text = " " }
        // Unknown event ids and a blank name give both errors, in this order.
        assertEquals(listOf("Events is required", "Callback name is required"), blank.doValidateAll().map { it.message })

        val java = dialog("beforeMigrate, afterMigrate", SourceLanguage.JAVA)
        assertEquals("Flyway", java.nameField.text)
        assertTrue(java.doValidateAll().isEmpty())
        // createResult writes the file and returns it; with Flyway in the name field the file is
        // FlywayCallback.java.
        val file = File(java.createResult()!!.virtualFile.path)
        assertEquals(File(directory.virtualFile.path, "FlywayCallback.java"), file)
        val text = file.readText()
        // Two events become an equals chain joined by ||, in the order they were typed.
        assertTrue("package db.callback;" in text && "return event.equals(Event.BEFORE_MIGRATE) || event.equals(Event.AFTER_MIGRATE);" in text, text)
        // With the transaction box left as it is, the generated method returns true; the Kotlin
        // case below unticks it and gets false.
        assertTrue("return true;" in text && "return \"Flyway\";" in text, text)
        assertTrue(compiles(file, File(dir, "out")))
        // The file just written now blocks the same class name in a new dialog, whatever events
        // are entered.
        assertEquals(listOf("A class with this name already exists"), dialog("afterMigrate", SourceLanguage.JAVA).doValidateAll().map { it.message })

        val kotlin = dialog("afterMigrate", SourceLanguage.KOTLIN).apply {
            // An explicit class name replaces the default one.
            classNameField.text = "AuditCallback"
            canHandleInTransactionField.isSelected = false
        }
        val kt = File(kotlin.createResult()!!.virtualFile.path).readText()
        assertTrue("return event == Event.AFTER_MIGRATE" in kt && "return false" in kt && "class AuditCallback : Callback" in kt, kt)
    }

    @Test
    fun `events are parsed from the field text and looked up by exact id`() {
        val field = CallbackEventField(testProject(dir), FlywayCallbackEvent.javaValues(), true)
        field.text = "afterMigrate, bogus,beforeMigrate , afterMigrate"
        // Parsing trims the spaces around commas, drops unknown ids and keeps order and
        // duplicates.
        assertEquals(listOf(FlywayCallbackEvent.AFTER_MIGRATE, FlywayCallbackEvent.BEFORE_MIGRATE, FlywayCallbackEvent.AFTER_MIGRATE), field.selectedCallbacks)
        // Here singleCallback equals the first selected event.
        assertEquals(FlywayCallbackEvent.AFTER_MIGRATE, field.singleCallback)
        // Ids are matched exactly, so a different capital letter finds nothing.
        assertNull(FlywayCallbackEvent.findById("BeforeMigrate"))
        val values = FlywayCallbackEvent.javaValues()
        // javaValues is every event except CREATE_SCHEMA, in declaration order.
        assertEquals(FlywayCallbackEvent.entries - FlywayCallbackEvent.CREATE_SCHEMA, values)
    }

    @Test
    fun `completion shows the edition badge and the description`() {
        val provider = CallbackEventCompletionProvider(FlywayCallbackEvent.javaValues(), true)
        // beforeUndo gets the Teams edition icon and afterMigrate the Community one; an unknown id
        // gets no icon.
        assertSame(CallbackEventField.TEAMS_EDITION_ICON, provider.getIcon("beforeUndo"))
        assertSame(CallbackEventField.COMMUNITY_EDITION_ICON, provider.getIcon("afterMigrate"))
        assertNull(provider.getIcon("bogus"))
        // The tail text is the event's description with a leading space.
        assertEquals(" After successful Migrate runs", provider.getTailText("afterMigrate"))
    }

    @Test
    fun `the callback action shows in global and listed places and where a directory is in context`() {
        val action = PluginXml.action(CreateFlywayJavaCallbackAction.ID) as AnAction
        val project = testProject(dir)
        val directory = CommonDataKeys.PSI_ELEMENT to PsiDirectory(project, VirtualFile(dir))
        fun visible(place: String, vararg data: Pair<DataKey<*>, Any>, p: Project = project) =
            event(p, place, *data).also { action.update(it) }.presentation.isEnabledAndVisible
        // Visible in MainMenu and EditorToolbar with no data. In ProjectViewPopup it stays hidden
        // until a directory is the context PSI element.
        assertEquals(listOf(true, true, false, true), listOf(visible("MainMenu"), visible("EditorToolbar"), visible("ProjectViewPopup"), visible("ProjectViewPopup", directory)))
        // A project without the Flyway library hides the action even in MainMenu.
        assertEquals(false, visible("MainMenu", p = testProject(File(dir, "other"), libraries = emptyList())))
    }
}
