// Stand-in for the IDE: an editor of settings, with its component, reset and apply.
package com.intellij.openapi.options

import javax.swing.JComponent

abstract class SettingsEditor<S> {
    val component: JComponent by lazy { createEditor() }

    protected abstract fun createEditor(): JComponent
    protected abstract fun resetEditorFrom(s: S)
    protected abstract fun applyEditorTo(s: S)

    fun resetFrom(s: S) {
        component
        resetEditorFrom(s)
    }

    fun applyTo(s: S) = applyEditorTo(s)
}
