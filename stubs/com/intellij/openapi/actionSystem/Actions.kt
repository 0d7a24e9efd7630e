// Stand-in for the IDE: actions, their events, presentation and data context.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

enum class ActionUpdateThread { BGT, EDT }

abstract class AnAction {
    open fun update(e: AnActionEvent) {}
    abstract fun actionPerformed(e: AnActionEvent)
    open fun getActionUpdateThread() = ActionUpdateThread.BGT
}

class Presentation {
    var isEnabledAndVisible = true
}

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String) {
    @Suppress("UNCHECKED_CAST")
    fun getData(context: DataContext): T? = context.getData(name) as T?

    companion object {
        fun <T> create(name: String) = DataKey<T>(name)
    }
}

object CommonDataKeys {
    val PROJECT = DataKey.create<Project>("project")
    val PSI_FILE = DataKey.create<PsiFile>("psi.File")
    val PSI_ELEMENT = DataKey.create<PsiElement>("psi.Element")
}

/** An action invoked in a place (a menu, a popup, a toolbar) with what that place has in context. */
class AnActionEvent(val dataContext: DataContext, val place: String) {
    val presentation = Presentation()
    val project: Project? get() = getData(CommonDataKeys.PROJECT)

    fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)
}
