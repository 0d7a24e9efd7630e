// Stand-in for the IDE: dialogs, their validation messages, message boxes and labeled components.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel

class ValidationInfo(val message: String, val component: JComponent? = null)

/** A dialog whose panel is built without a window; show() opens it as a modal JDialog. */
abstract class DialogWrapper(var title: String?) {
    private var centerPanel: JComponent? = null
    private val messageLabel = JLabel().apply { foreground = Color(0xC7222D) }
    private var window: JDialog? = null
    var isOK = false
        private set

    protected fun init() {
        centerPanel = createCenterPanel()
    }

    protected abstract fun createCenterPanel(): JComponent?
    open fun getPreferredFocusedComponent(): JComponent? = null
    open fun doValidateAll(): List<ValidationInfo> = emptyList()
    /**
     * The IDE's doOKAction closes the dialog, so an override that skips super keeps it open; here
     * it is only a hook and clickDefaultButton closes.
     */
    protected open fun doOKAction() {}
    /**
     * Never read here, so no Help button appears as in the IDE.
     */
    protected open fun getHelpId(): String? = null

    /** OK: with validation messages the dialog stays open and shows them, else it closes as OK. */
    fun clickDefaultButton(): List<ValidationInfo> {
        val messages = doValidateAll()
        // Each ValidationInfo's component is ignored; the messages share one label under the
        // panel.
        messageLabel.text = messages.joinToString("<br>", "<html>", "</html>") { it.message }
        if (messages.isEmpty()) {
            doOKAction()
            isOK = true
            window?.dispose()
        } else window?.pack()
        return messages
    }

    fun showAndGet(): Boolean {
        val dialog = JDialog(null, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL)
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
            add(JButton("OK").also { dialog.rootPane.defaultButton = it; it.addActionListener { clickDefaultButton() } })
            add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
        }
        dialog.contentPane = JPanel(BorderLayout(0, 8)).apply {
            border = BorderFactory.createEmptyBorder(12, 12, 8, 12)
            centerPanel?.let { add(it) }
            add(JPanel(BorderLayout()).apply { add(messageLabel); add(buttons, BorderLayout.SOUTH) }, BorderLayout.SOUTH)
        }
        window = dialog
        dialog.minimumSize = java.awt.Dimension(460, 0)
        dialog.pack()
        dialog.setLocationRelativeTo(null)
        getPreferredFocusedComponent()?.let { dialog.addWindowListener(object : java.awt.event.WindowAdapter() {
            override fun windowOpened(e: java.awt.event.WindowEvent) { it.requestFocusInWindow() }
        }) }
        dialog.isVisible = true
        return isOK
    }

    fun show() {
        showAndGet()
    }
}

/** Message boxes: printed, and shown when there is a display. */
object Messages {
    fun showWarningDialog(project: Project?, message: String, title: String) = show(message, title, JOptionPane.WARNING_MESSAGE)

    fun showErrorDialog(project: Project?, message: String, title: String) = show(message, title, JOptionPane.ERROR_MESSAGE)

    private fun show(message: String, title: String, type: Int) {
        println("$title: $message")
        if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, type)
    }
}

class LabeledComponent<T : JComponent> private constructor(val component: T, text: String, placement: String) : JPanel(BorderLayout(8, 0)) {
    init {
        add(JLabel(text), placement)
        add(component)
    }

    companion object {
        fun <T : JComponent> create(component: T, text: String, placement: String) = LabeledComponent(component, text, placement)
    }
}
