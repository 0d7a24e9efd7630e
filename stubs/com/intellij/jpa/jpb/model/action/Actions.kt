// Stand-in for the JPA model plug-in: its base actions and the keys of its structure view.
package com.intellij.jpa.jpb.model.action

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class OrmUnit(val module: Module?)

object StructureKeys {
    val ORM_UNIT = DataKey.create<OrmUnit>("jpb.ormUnit")
    val ORM_FRAMEWORK = DataKey.create<OrmFramework>("jpb.ormFramework")
}

/** An action that needs a project: hidden without one. */
abstract class JpbProjectAction : AnAction() {
    override fun update(e: AnActionEvent) {
        val project = e.project
        if (project == null) e.presentation.isEnabledAndVisible = false else customUpdate(e, project)
    }

    open fun customUpdate(e: AnActionEvent, project: Project) {}

    override fun actionPerformed(e: AnActionEvent) {
        e.project?.let { doActionPerformed(e, it) }
    }

    abstract fun doActionPerformed(e: AnActionEvent, project: Project)
    fun isActionInPlace(e: AnActionEvent, place: String) = e.place == place
    fun isActionInPlaces(e: AnActionEvent, vararg places: String) = e.place in places
}

/** An action that creates elements in a directory: the one in context, else the first source root. */
abstract class JpbElementCreationAction : JpbProjectAction() {
    override fun customUpdate(e: AnActionEvent, project: Project) {
        e.presentation.isEnabledAndVisible = targetDirectory(e) != null || isNonIdeaViewVisibleAction(e)
    }

    open fun isNonIdeaViewVisibleAction(e: AnActionEvent) = false

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val directory = targetDirectory(e)
            ?: ProjectUtil.getModules(project).firstNotNullOfOrNull { it.sourceRoots.firstOrNull() }?.let { PsiDirectory(project, it) }
            ?: return
        createElements(project, e, directory)
    }

    abstract fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>

    private fun targetDirectory(e: AnActionEvent) =
        e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory ?: e.getData(CommonDataKeys.PSI_FILE)?.containingDirectory
}
