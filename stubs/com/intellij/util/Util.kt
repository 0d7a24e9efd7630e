// Stand-in for the IDE: opening an element in the editor (here: printing its path) and class path lookup.
package com.intellij.util

import com.intellij.psi.PsiElement
import java.io.File

object PsiNavigateUtil {
    fun navigate(element: PsiElement) = println("Opened ${element.virtualFile.path}")
}

object PathUtil {
    /** The jar or class directory that the class was loaded from. */
    fun getJarPathForClass(type: Class<*>): String = File(type.protectionDomain.codeSource.location.toURI()).path
}
