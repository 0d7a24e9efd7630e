/*
 * Collects the inputs for a new Flyway Java callback class and generates its file. The class
 * overrides hooks of ClassAndPackageCreationDialog: setupTopPanel builds the class name, callback
 * name, event and transaction fields. doValidateAll adds required-field errors on top of the base
 * checks. createResult packs the values into a JavaCallbackModel and hands it to
 * FlywayJavaCreator, together with the chosen directory and language.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.flyway.orm.FlywayCallbackEvent
import com.intellij.flyway.orm.FlywayJavaCreator
import com.intellij.flyway.orm.JavaCallbackModel
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.ui.dialog.ClassAndPackageCreationDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent

import javax.swing.JComponent

import net.miginfocom.layout.CC

class FlywayJavaCallbackDialog(project: Project, directory: PsiDirectory) : ClassAndPackageCreationDialog<PsiFile>(project, directory, FlywayResourceBundle.message("flyway.java.callback")) {

    /**
     * These three fields are lateinit and are assigned in setupTopPanel, so reading them before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var eventField: CallbackEventField
    lateinit var nameField: JBTextField
    lateinit var canHandleInTransactionField: JBCheckBox

    init {
        // Starts the dialog's setup once this subclass has been constructed.
        init()
    }

    override fun setupComponents() {
        super.setupComponents()
        // Adds the language selector whose choice later reaches createResult as
        // generationLanguage.
        addLanguageSelectIfNeeded()
    }

    override fun setupTopPanel() {
        // This default also seeds the name prefill: focusing the name field with the default turns
        // "FlywayCallback" into "Flyway".
        classNameField.text = "FlywayCallback"

        eventField = CallbackEventField(project, FlywayCallbackEvent.javaValues(), true)

        nameField = JBTextField()

        canHandleInTransactionField = JBCheckBox()
        canHandleInTransactionField.isSelected = true

        // Prefill the callback name from the class name unless the user has typed a different name
        nameField.addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent) {
                classNameField.text?.trim()?.let { className ->
                    nameField.text?.trim().let {
                        // An empty name always matches, because every string starts with "", so
                        // for "OrderCallback" it becomes "Order". A typed "Ord" is a prefix and
                        // gets overwritten, while "Audit" is kept. A class name without "Callback"
                        // is copied whole.
                        if (it == null || className.startsWith(it)) {
                            nameField.text = className.substringBeforeLast("Callback")
                        }
                    }
                }
            }
        })

        addComponent(JpaModelBundle.messageWithColon("EntityPropertiesPanel.className"), classNameField)
        addComponent(FlywayResourceBundle.messageWithColon("callback.name"), nameField)

        val eventWrapPanel = BorderLayoutPanel()
        eventWrapPanel.addToCenter(eventField)
        val helpLabel = JBLabel(
            FlywayResourceBundle.message("events.field.tooltip"),
            UIUtil.ComponentStyle.SMALL,
            UIUtil.FontColor.BRIGHTER
        )
        helpLabel.border = JBUI.Borders.emptyLeft(10)
        eventWrapPanel.addToBottom(helpLabel)

        eventWrapPanel.border = JBUI.Borders.empty()

        // Passes a fresh MigLayout CC in place of whatever constraint addComponent would otherwise
        // use for this row.
        addComponent(FlywayResourceBundle.messageWithColon("callback.event"), eventWrapPanel, componentConstraints = CC())

        addComponent(FlywayResourceBundle.messageWithColon("can.handle.in.transaction"), canHandleInTransactionField)
    }

    override fun hasExtraPaddingComponents(): Boolean = true

    override fun getPackageRecentKey(): String = RECENT_KEY

    override fun getClassNameErrorMessage(): String = FlywayResourceBundle.message("Validation.javaCallbackExists")

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    override fun doValidateAll(): List<ValidationInfo> {
        val result = ArrayList(super.doValidateAll())

        if (eventField.singleCallback == null) {
            // The error is anchored on eventField.childComponent rather than on the wrapper field
            // itself.
            result += ValidationInfo(JpaModelBundle.message("field.required", FlywayResourceBundle.message("callback.event")), eventField.childComponent)
        }

        // Whitespace-only input fails here, and this matters because createResult trims the name.
        if (nameField.text.isNullOrBlank()) {
            result += ValidationInfo(JpaModelBundle.message("field.required", FlywayResourceBundle.message("callback.name")), nameField)
        }

        return result
    }

    override fun createResult(): PsiFile? {
        // Validation checks singleCallback, while the model is built from selectedCallbacks.
        val callback =
            JavaCallbackModel(
                targetPackageField.text,
                classNameField.text,
                nameField.text.trim(),
                canHandleInTransactionField.isSelected,
                eventField.selectedCallbacks
            )

        return FlywayJavaCreator.createJavaCallbackFile(callback, selectedDirectory, generationLanguage)
    }

    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.flywayCallbacks

    companion object {
        /**
         * Key under which the recently used target packages are stored for this dialog.
         */
        private const val RECENT_KEY = "FlywayJavaCallbackDialog.RecentKey"
    }
}
