// Stand-in for the IDE: UI scaling; the scale factor is 1 here.
package com.intellij.ui.scale

object JBUIScale {
    fun scale(value: Int) = value
}
