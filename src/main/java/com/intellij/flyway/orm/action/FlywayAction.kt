/*
 * Base for project actions that apply only to Flyway projects. It first hides the action when
 * Flyway is unsupported. In the ORM view popup it also hides the action when no ORM framework is
 * in context. Otherwise subclasses refine visibility in flywayActionUpdate.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.jpa.jpb.model.action.JpbProjectAction
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class FlywayAction : JpbProjectAction() {
  override fun customUpdate(e: AnActionEvent, project: Project) {
    if (!FlywayHelper.isFlywaySupported(project)) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    // The framework check applies only in the ORM view popup. In other places, a missing framework
    // does not hide the action.
    if (isActionInPlace(e, "OrmViewPopup")) {
      val ormFramework = e.getData(StructureKeys.ORM_FRAMEWORK)
      if (ormFramework == null) {
        e.presentation.isEnabledAndVisible = false
        return
      }
    }
    flywayActionUpdate(e, project)
  }

  /**
   * Called only after the shared checks pass. The default leaves the presentation unchanged.
   */
  open fun flywayActionUpdate(e: AnActionEvent, project: Project) {}

  open fun isFrameworkSupported(project: Project, ormFramework: OrmFramework): Boolean? {
    return true
  }

  /**
   * Update runs on a background thread, so overrides of the update hooks must not touch Swing
   * components.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
