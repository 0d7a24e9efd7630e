/*
 * Decides where actions that create Flyway Java elements are shown. Concrete subclasses supply the
 * element creation itself.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.jpa.jpb.model.action.JpbElementCreationAction
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class CreateFlywayJavaAction : JpbElementCreationAction() {
  override fun customUpdate(e: AnActionEvent, project: Project) {
    if (!FlywayHelper.isFlywaySupported(project)) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    // Hidden is the default from here on. Only a matching place below makes the action visible, or
    // the base class when it is reached.
    e.presentation.isEnabledAndVisible = false
    if (EventDataProviderEP.AGGREGATOR.isGlobalActionPlace(e)) {
      e.presentation.isEnabledAndVisible = true
      return
    }
    // In these places the action is shown without the base class's own checks.
    val placesToEnable = arrayOf("GoToAction", "ICON_NAVIGATION_SECONDARY_BUTTON", "ICON_NAVIGATION", "EditorToolbar", "IntentionMenu", "ToolwindowTitle")
    if (isActionInPlaces(e, *placesToEnable)) {
      e.presentation.isEnabledAndVisible = true
      return
    }
    // Any other place falls back to the base class's visibility rules.
    return super.customUpdate(e, project)
  }

  override fun isNonIdeaViewVisibleAction(e: AnActionEvent): Boolean {
    return false
  }

}
