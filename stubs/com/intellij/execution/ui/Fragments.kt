// Stand-in for the IDE: run configuration editors made of fragments, some shown only when added from "Modify options".
package com.intellij.execution.ui

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import net.miginfocom.swing.MigLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu

enum class SettingsEditorFragmentType { EDITOR }

class SettingsEditorFragment<S, C : JComponent>(
    val id: String,
    val name: String,
    val group: String?,
    val component: C,
    val type: SettingsEditorFragmentType,
    private val reset: (S, C) -> Unit,
    private val apply: (S, C) -> Unit,
    private val initialSelection: (S) -> Boolean,
) {
    private val validations = mutableListOf<(S) -> Unit>()

    fun addValidation(validation: (S) -> Unit) {
        validations += validation
    }

    fun resetFrom(s: S) {
        reset(s, component)
        component.isVisible = initialSelection(s)
    }

    fun applyTo(s: S) = apply(s, component)
    fun validate(s: S) = validations.forEach { it(s) }
}

abstract class RunConfigurationFragmentedEditor<S : RunConfiguration>(private val runConfiguration: S) : SettingsEditor<S>() {
    protected val project: Project get() = runConfiguration.project
    private val fragments by lazy { createRunFragments() }

    abstract fun createRunFragments(): List<SettingsEditorFragment<S, *>>

    override fun createEditor(): JComponent {
        val panel = JPanel(MigLayout("wrap 1, fillx, hidemode 3", "[grow, fill]"))
        fragments.forEach { panel.add(it.component) }
        val modify = JButton("Modify options")
        modify.addActionListener {
            val menu = JPopupMenu()
            // This menu lists only hidden fragments and can only show them; the IDE's Modify
            // options menu also lists the shown ones, checked, and unchecking one hides it.
            fragments.filterNot { it.component.isVisible }.forEach { fragment ->
                menu.add(JMenuItem(fragment.name)).addActionListener {
                    fragment.component.isVisible = true
                    javax.swing.SwingUtilities.getWindowAncestor(panel)?.pack()
                }
            }
            menu.show(modify, 0, modify.height)
        }
        panel.add(modify, "growx 0")
        return panel
    }

    override fun resetEditorFrom(s: S) = fragments.forEach { it.resetFrom(s) }

    /** Applied to a copy first, whose validations run; the first error is thrown and nothing is applied. */
    @Suppress("UNCHECKED_CAST")
    override fun applyEditorTo(s: S) {
        val copy = s.clone() as S
        fragments.forEach { it.applyTo(copy) }
        fragments.forEach { it.validate(copy) }
        fragments.forEach { it.applyTo(s) }
    }
}
