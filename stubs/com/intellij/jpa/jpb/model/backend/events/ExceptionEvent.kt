// Stand-in for the JPA model plug-in: an error event, reported to stderr.
package com.intellij.jpa.jpb.model.backend.events

import com.intellij.openapi.project.Project

class ExceptionEvent(val message: String, val exception: Throwable) {
    fun post(project: Project) = System.err.println("$message: ${exception.message}")
}
