/*
 * Creates a Flyway Java callback class through a dialog, opens the result in the editor and
 * returns it as the single created element.
 */
package com.intellij.flyway.orm.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

class CreateFlywayJavaCallbackAction : CreateFlywayJavaAction() {
  override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
    val javaCallbackDialog = FlywayJavaCallbackDialog(project, directory)
    if (isActionInPlace(event, "JpaStructureToolBar")) {
      // When invoked from the structure toolbar, the dialog starts with the package prefilled.
      javaCallbackDialog.packageValue = "db.callback"
    }
    // If the dialog is cancelled or gives no element, nothing is opened and an empty array is
    // returned.
    return javaCallbackDialog.showAndGetResult()?.let { element ->
      PsiNavigateUtil.navigate(element)
      arrayOf<PsiElement>(element)
    } ?: PsiElement.EMPTY_ARRAY
  }

  companion object {
    const val ID = "CreateFlywayJavaCallback"
  }
}
