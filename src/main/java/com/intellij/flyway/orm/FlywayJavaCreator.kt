/*
 * Generates Java or Kotlin source files for Flyway migrations and callbacks from IDE file
 * templates. Each public method fills the template manager's default properties with values from
 * its model. It then picks the .kt or .java template by language and creates the file in the
 * target directory. Any exception during creation is posted as an ExceptionEvent on the project,
 * and the method returns null instead of throwing. For callbacks, convertEvents turns the chosen
 * events into one boolean expression that the template receives as EVENTS.
 */
package com.intellij.flyway.orm

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.jpa.jpb.model.backend.events.ExceptionEvent
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.util.HProjectUtils
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

object FlywayJavaCreator {

    /**
     * Create a Java migration with an associated migration model and source language.
     * @param model The model to use this with.
     * @param targetDirectory Where to put this result.
     * @param generationLanguage Java or Kotlin.
     */
    fun createJavaMigrationFile(model: JavaMigrationModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage): PsiFile? {
        val project = targetDirectory.project
        val templateManager = FileTemplateManager.getInstance(project)
        val defaultProperties = templateManager.defaultProperties.apply {
            setProperty("NAME", model.className)
            setProperty("PACKAGE_NAME", model.packageName)
            // The flag is true when JdbcTemplate can be found in the project's libraries. Template
            // properties are strings, so it is stored as "true" or "false".
            val hasJdbc = HProjectUtils.isClassAvailableInLibraries(project, null, "org.springframework.jdbc.core.JdbcTemplate")
            setProperty("HAS_JDBC_TEMPLATE", hasJdbc.toString())
            // The value is the inverse of isUltimate, so it reads "true" outside the Ultimate
            // edition.
            setProperty("IS_COMMUNITY_IDEA", (!JpaUtils.isUltimate()).toString())
        }
        val template = templateManager.getJ2eeTemplate(getFlywayJavaMigrationTemplate(generationLanguage))
        return try {
            // createFromTemplate returns the created element, and the method hands back that
            // element's containing file.
            val createdElement = FileTemplateUtil.createFromTemplate(template, model.className, defaultProperties, targetDirectory)
            createdElement.containingFile
        } catch (e: Exception) {
            // Failures are reported through the event rather than rethrown, so callers must handle
            // a null result.
            ExceptionEvent("Exception while trying to create Flyway java migration: '${model.className}'", e).post(project)
            null
        }
    }

    fun createJavaCallbackFile(callbackModel: JavaCallbackModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage): PsiFile? {
        val project = targetDirectory.project
        val templateManager = FileTemplateManager.getInstance(project)
        val defaultProperties = templateManager.defaultProperties.apply {
            setProperty("NAME", callbackModel.className)
            setProperty("PACKAGE_NAME", callbackModel.packageName)
            setProperty("CALLBACK_NAME", callbackModel.callbackName)
            setProperty("CAN_HANDLE_IN_TRANSACTION", callbackModel.canHandleInTransaction.toString())
            // The same name fills EVENT_PARAM_NAME and is used inside every EVENTS expression, so
            // the generated parameter and the generated checks refer to the same variable.
            val eventName = "event"
            setProperty("EVENT_PARAM_NAME", eventName)
            setProperty("EVENTS", convertEvents(eventName, generationLanguage, callbackModel.events))
        }
        val template = templateManager.getJ2eeTemplate(getFlywayCallbackTemplate(generationLanguage))
        return try {
            val createdElement = FileTemplateUtil.createFromTemplate(template, callbackModel.className, defaultProperties, targetDirectory)
            createdElement.containingFile
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create Flyway java callback: '${callbackModel.className}'", e).post(project)
            null
        }
    }

    /**
     * Only KOTLIN selects the .kt template. Any other language falls back to the Java template.
     */
    private fun getFlywayCallbackTemplate(sourceLanguage: SourceLanguage) = if (sourceLanguage == SourceLanguage.KOTLIN)
        "com.intellij.jpb.FlywayCallback.kt"
    else "com.intellij.jpb.FlywayCallback.java"

    private fun getFlywayJavaMigrationTemplate(sourceLanguage: SourceLanguage) = if (sourceLanguage == SourceLanguage.KOTLIN)
        "com.intellij.jpb.FlywayMigration.kt"
    else "com.intellij.jpb.FlywayMigration.java"

    /**
     * For example, [BEFORE_MIGRATE, AFTER_MIGRATE] in Kotlin gives "event == Event.BEFORE_MIGRATE
     * || event == Event.AFTER_MIGRATE". In Java the result is "event.equals(Event.BEFORE_MIGRATE)
     * || event.equals(Event.AFTER_MIGRATE)". An empty list gives an empty string.
     */
    private fun convertEvents(
        eventParamName: String,
        generationLanguage: SourceLanguage,
        events: List<FlywayCallbackEvent>
    ): String =
        events.joinToString(" || ") {
            if (generationLanguage == SourceLanguage.KOTLIN)
                "$eventParamName == Event.${it.name}"
            else
                "$eventParamName.equals(Event.${it.name})"
        }
}
