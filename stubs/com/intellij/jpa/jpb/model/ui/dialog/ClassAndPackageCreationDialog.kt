// Stand-in for the JPA model plug-in: a dialog that creates a class in a package (name, package, language).
package com.intellij.jpa.jpb.model.ui.dialog

import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBTextField
import net.miginfocom.layout.CC
import net.miginfocom.swing.MigLayout
import java.io.File
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

abstract class ClassAndPackageCreationDialog<T>(protected val project: Project, private val directory: PsiDirectory, title: String) :
    DialogWrapper(title) {
    val classNameField = JBTextField()
    val targetPackageField = JBTextField(JavaPsiFacade.getInstance(project).packageOf(directory) ?: "")
    private val panel = JPanel(MigLayout("fillx, wrap 2", "[][grow, fill]"))
    private var languageField: JComboBox<SourceLanguage>? = null

    var packageValue: String
        get() = targetPackageField.text.trim()
        set(value) {
            targetPackageField.text = value
        }

    var generationLanguage: SourceLanguage
        get() = languageField?.selectedItem as? SourceLanguage ?: SourceLanguage.JAVA
        set(value) {
            languageField?.selectedItem = value
        }

    /** The source root of the dialog's directory, else the first one of the project. */
    private val sourceRoot: VirtualFile
        get() = JavaPsiFacade.getInstance(project).sourceRootOf(directory.virtualFile)
            ?: ProjectUtil.getModules(project).firstNotNullOfOrNull { it.sourceRoots.firstOrNull() } ?: directory.virtualFile
    private val packageDirectory get() = File(sourceRoot.path, packageValue.replace('.', '/'))

    /** The package's directory, made when missing. */
    val selectedDirectory: PsiDirectory get() = PsiDirectory(project, VirtualFile(packageDirectory.apply { mkdirs() }))

    override fun createCenterPanel(): JComponent {
        setupComponents()
        return panel
    }

    protected open fun setupComponents() {
        setupTopPanel()
        addComponent("Package:", targetPackageField)
        if (hasExtraPaddingComponents()) panel.add(JPanel(), "span, h 6!")
    }

    protected abstract fun setupTopPanel()
    protected open fun hasExtraPaddingComponents() = false
    protected open fun getPackageRecentKey(): String? = null
    protected abstract fun getClassNameErrorMessage(): String

    fun addComponent(label: String, component: JComponent, componentConstraints: CC = CC().growX()) {
        panel.add(JLabel(label))
        panel.add(component, componentConstraints)
    }

    /** Kotlin is offered when the project's libraries hold it. */
    protected fun addLanguageSelectIfNeeded() {
        if (HProjectUtils.isClassAvailableInLibraries(project, null, "kotlin.Unit")) {
            addComponent("Language:", JComboBox(SourceLanguage.entries.toTypedArray()).also { languageField = it })
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        val name = classNameField.text.trim()
        val message = when {
            name.isEmpty() -> JpaModelBundle.message("field.required", JpaModelBundle.message("EntityPropertiesPanel.className"))
            !name.first().isJavaIdentifierStart() || !name.all { it.isJavaIdentifierPart() } -> "$name is not a valid class name"
            listOf("java", "kt").any { File(packageDirectory, "$name.$it").exists() } -> getClassNameErrorMessage()
            else -> return emptyList()
        }
        return listOf(ValidationInfo(message, classNameField))
    }

    abstract fun createResult(): T?

    fun showAndGetResult(): T? = if (showAndGet()) createResult() else null
}
