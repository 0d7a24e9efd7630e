// Stand-in for the JPA model plug-in: the project-level parent disposable (the project itself here).
package com.intellij.jpa.jpb.model.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

object ParentDisposable {
    fun getInstance(project: Project): Disposable = project
}
