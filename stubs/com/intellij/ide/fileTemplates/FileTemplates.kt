// Stand-in for the IDE: file templates, read from fileTemplates/j2ee/<name>.ft and merged with Velocity.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.util.Properties

/** A template named `<name>.<extension>`. */
class FileTemplate(val name: String, val text: String) {
    val extension get() = name.substringAfterLast('.')
}

class FileTemplateManager {
    /** A fresh set on every read, as callers fill it in. */
    val defaultProperties: Properties get() = Properties()

    fun getJ2eeTemplate(name: String): FileTemplate {
        val resource = javaClass.getResource("/fileTemplates/j2ee/$name.ft") ?: error("No template $name")
        return FileTemplate(name, resource.readText())
    }

    companion object {
        fun getInstance(project: Project): FileTemplateManager = project.getService(FileTemplateManager::class.java)
    }
}

object FileTemplateUtil {
    private val velocity by lazy { VelocityEngine().apply { init() } }

    /** Writes the merged template to `<fileName>.<extension>` in the directory; an existing file is an error. */
    fun createFromTemplate(template: FileTemplate, fileName: String, props: Properties, directory: PsiDirectory): PsiElement {
        val file = File(directory.virtualFile.path, "$fileName.${template.extension}")
        if (file.exists()) throw IOException("File already exists: $file")
        val text = StringWriter()
        velocity.evaluate(VelocityContext(props.stringPropertyNames().associateWith { props.getProperty(it) }), text, template.name, template.text)
        file.writeText(text.toString())
        return PsiFile(directory.project, VirtualFile(file))
    }
}
